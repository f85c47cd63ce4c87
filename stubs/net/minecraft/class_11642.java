// Stand-in for Minecraft's GlyphStitcher (class_11642): only what the mod calls.
package net.minecraft;

public class class_11642 {
}
