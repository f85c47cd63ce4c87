// Stand-in for Minecraft's ItemFrameEntity (class_1533): only what the mod calls.
package net.minecraft;

public class class_1533 extends class_1297 {
    public class_1533(class_1937 level, String name, double x, double y, double z) { super(level, name, x, y, z); }
}
