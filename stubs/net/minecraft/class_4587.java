// Stand-in for Minecraft's MatrixStack (class_4587): only what the mod calls.
package net.minecraft;

public class class_4587 {
    /**
     * These are all no-ops here, while the game's stack really pushes, transforms and pops.
     */
    public void method_22903() { }
    public void method_22905(float p0, float p1, float p2) { }
    public void method_22907(org.joml.Quaternionf p0) { }
    public void method_22909() { }
    public void method_46416(float p0, float p1, float p2) { }
    public static class class_4665 {
    }
}
