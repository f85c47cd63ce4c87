// Stand-in for Minecraft's EndCrystalEntity (class_1511): only what the mod calls.
package net.minecraft;

public class class_1511 extends class_1297 {
    public class_1511(class_1937 level, String name, double x, double y, double z) { super(level, name, x, y, z); }
}
