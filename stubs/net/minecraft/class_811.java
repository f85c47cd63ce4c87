// Stand-in for Minecraft's ModelTransformationMode (class_811): only what the mod calls.
package net.minecraft;

public enum class_811 {
    field_4319, field_4320, field_4323;
    public boolean method_29998() { return false; }
}
