// Stand-in for Minecraft's Sprite (class_1058): only what the mod calls.
package net.minecraft;

public class class_1058 {
}
