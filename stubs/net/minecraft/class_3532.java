// Stand-in for Minecraft's MathHelper (class_3532): only what the mod calls.
package net.minecraft;

public class class_3532 {
    /**
     * Both return 0 here; the game gives the clamped value and the ceiling.
     */
    public static float method_15363(float p0, float p1, float p2) { return 0.0F; }
    public static int method_15386(float p0) { return 0; }
}
