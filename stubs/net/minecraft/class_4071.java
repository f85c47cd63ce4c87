// Stand-in for Minecraft's Overlay (class_4071): only what the mod calls.
package net.minecraft;

public abstract class class_4071 {
}
