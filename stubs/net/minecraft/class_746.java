// Stand-in for Minecraft's ClientPlayerEntity (class_746): only what the mod calls.
package net.minecraft;

public class class_746 extends class_1657 {
}
