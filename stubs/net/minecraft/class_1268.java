// Stand-in for Minecraft's Hand (class_1268): only what the mod calls.
package net.minecraft;

public enum class_1268 {
    ;
}
