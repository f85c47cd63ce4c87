// Stand-in for Minecraft's ComponentMap (class_9323): only what the mod calls.
package net.minecraft;

public interface class_9323 {
}
