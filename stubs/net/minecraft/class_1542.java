// Stand-in for Minecraft's ItemEntity (class_1542): only what the mod calls.
package net.minecraft;

public class class_1542 extends class_1297 {
}
