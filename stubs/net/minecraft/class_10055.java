// Stand-in for Minecraft's PlayerEntityRenderState (class_10055): only what the mod calls.
package net.minecraft;

public class class_10055 extends class_10034 {
    public class_8685 field_53520;
    public class_2561 field_53525;
    public int field_53528;
    public boolean field_53532;
    public float field_53536;
    public float field_53537;
    public float field_53538;
    public boolean field_53542;
    public float method_64259() { return 0.0F; }
}
