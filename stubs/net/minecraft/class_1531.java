// Stand-in for Minecraft's ArmorStandEntity (class_1531): only what the mod calls.
package net.minecraft;

public class class_1531 extends class_1309 {
}
