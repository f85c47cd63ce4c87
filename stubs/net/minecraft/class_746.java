// Stand-in for Minecraft's LocalPlayer (class_746): the player this client plays.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 level, String name) { super(level, name, 0.5, 64, 0.5); }
}
