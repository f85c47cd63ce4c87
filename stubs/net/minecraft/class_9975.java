// Stand-in for Minecraft's SkyRendering (class_9975): only what the mod calls.
package net.minecraft;

public class class_9975 {
}
