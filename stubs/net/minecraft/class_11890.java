// Stand-in for Minecraft's Avatar (class_11890): an entity drawn with a player model.
package net.minecraft;

public class class_11890 extends class_1309 {
    public class_11890(class_1937 level, String name, double x, double y, double z) { super(level, name, x, y, z); }
}
