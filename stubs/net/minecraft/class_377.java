// Stand-in for Minecraft's FontStorage (class_377): only what the mod calls.
package net.minecraft;

public class class_377 {
}
