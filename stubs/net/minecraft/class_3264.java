// Stand-in for Minecraft's ResourceType (class_3264): only what the mod calls.
package net.minecraft;

public enum class_3264 {
    field_14188;
}
