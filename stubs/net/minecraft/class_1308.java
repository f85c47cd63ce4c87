// Stand-in for Minecraft's MobEntity (class_1308): only what the mod calls.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1308(class_1937 level, String name, double x, double y, double z) { super(level, name, x, y, z); }
}
