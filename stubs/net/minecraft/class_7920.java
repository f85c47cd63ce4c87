// Stand-in for Minecraft's PlayerModelType (class_7920): only what the mod calls.
package net.minecraft;

public enum class_7920 {
    ;
}
