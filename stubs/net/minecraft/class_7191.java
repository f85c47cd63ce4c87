// Stand-in for Minecraft's BuiltinEmptyGlyph (class_7191): only what the mod calls.
package net.minecraft;

public enum class_7191 implements class_379 {
    field_37899;
}
