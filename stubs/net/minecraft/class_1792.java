// Stand-in for Minecraft's Item (class_1792): only what the mod calls.
package net.minecraft;

public class class_1792 implements class_1935 {
}
