// Stand-in for Minecraft's SkyRenderState (class_12076): only what the mod calls.
package net.minecraft;

public class class_12076 {
    public float field_63094;
    public int field_63095;
    public class_12131 field_63096;
    public int field_63097;
    public class_2874.class_12326 field_64464;
}
