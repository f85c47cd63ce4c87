// Stand-in for Minecraft's ColorHelper (class_9848): only what the mod calls.
package net.minecraft;

public class class_9848 {
    /**
     * These all return 0 here; the game computes from its arguments.
     */
    public static int method_61337(int p0) { return 0; }
    public static int method_61338(int p0) { return 0; }
    public static float method_65100(int p0) { return 0.0F; }
    public static int method_75602(int p0, int p1, int p2, int p3) { return 0; }
}
