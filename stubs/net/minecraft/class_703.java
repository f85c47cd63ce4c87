// Stand-in for Minecraft's Particle (class_703): only what the mod calls.
package net.minecraft;

public abstract class class_703 {
    protected class_703(class_638 level, double x, double y, double z) { field_3874 = x; field_3854 = y; field_3871 = z; }
    protected double field_3838;
    protected float field_3844;
    protected int field_3847;
    protected double field_3850;
    protected double field_3852;
    protected double field_3854;
    protected double field_3856;
    protected double field_3858;
    protected boolean field_3862;
    protected int field_3866;
    protected double field_3869;
    protected double field_3871;
    protected double field_3874;
    /**
     * Always full brightness here, unlike Minecraft, which reads the light at the particle's
     * block.
     */
    protected int method_3068(float partialTick) { return 0xF000F0; }
    public void method_3070() { }
    public void method_3085() { removed = true; }
    public boolean removed;
}
