// Stand-in for Minecraft's UnbakedGlyph (class_11759): only what the mod calls.
package net.minecraft;

public interface class_11759 {
    default class_379 method_73331() { return null; }
}
