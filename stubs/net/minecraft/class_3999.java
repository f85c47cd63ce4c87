// Stand-in for Minecraft's ParticleTextureSheet (class_3999): only what the mod calls.
package net.minecraft;

public class class_3999 {
}
