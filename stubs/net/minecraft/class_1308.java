// Stand-in for Minecraft's MobEntity (class_1308): only what the mod calls.
package net.minecraft;

public class class_1308 extends class_1309 {
}
