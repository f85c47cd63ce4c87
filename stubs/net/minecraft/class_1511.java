// Stand-in for Minecraft's EndCrystalEntity (class_1511): only what the mod calls.
package net.minecraft;

public class class_1511 extends class_1297 {
}
