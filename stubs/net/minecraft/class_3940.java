// Stand-in for Minecraft's BillboardParticle (class_3940): only what the mod calls.
package net.minecraft;

public abstract class class_3940 extends class_703 {
    /**
     * Ignores sprite, which the game's particle keeps as its texture.
     */
    protected class_3940(class_638 level, double x, double y, double z, class_1058 sprite) { super(level, x, y, z); }
    public float field_17867;
    public float field_62636;
    protected abstract class_3940.class_11941 method_74255();
    public void method_74305(float p0, float p1, float p2) { }
    public static class class_11941 {
        public static final class_3940.class_11941 field_62641 = new class_11941();
    }
}
