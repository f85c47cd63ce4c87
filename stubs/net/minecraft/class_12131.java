// Stand-in for Minecraft's MoonPhase (class_12131): only what the mod calls.
package net.minecraft;

public enum class_12131 {
    field_63425, field_63426, field_63427, field_63428, field_63429, field_63430, field_63431, field_63432;
}
