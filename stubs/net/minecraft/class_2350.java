// Stand-in for Minecraft's Direction (class_2350): only what the mod calls.
package net.minecraft;

public enum class_2350 {
    ;
    public String method_10151() { return null; }
}
