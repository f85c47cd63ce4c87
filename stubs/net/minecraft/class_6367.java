// Stand-in for Minecraft's SimpleFramebuffer (class_6367): only what the mod calls.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean depth) { field_1482 = width; field_1481 = height; }
}
