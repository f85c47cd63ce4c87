// Stand-in for Minecraft's Glyph (class_379): only what the mod calls.
package net.minecraft;

public interface class_379 {
    default float method_16798(boolean p0) { return 0.0F; }
}
