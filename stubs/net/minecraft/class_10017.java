// Stand-in for Minecraft's EntityRenderState (class_10017): only what the mod calls.
package net.minecraft;

public class class_10017 {
    public float field_53328;
    public float field_53329;
    public float field_53330;
    public boolean field_53333;
    public class_2561 field_53337;
    public class_1299 field_58171;
    public int field_61820;
}
