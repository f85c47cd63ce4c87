// Stand-in for Minecraft's UniformType (class_10789): only what the mod calls.
package net.minecraft;

public enum class_10789 {
    field_60031;
}
