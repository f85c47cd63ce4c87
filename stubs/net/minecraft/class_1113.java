// Stand-in for Minecraft's SoundInstance (class_1113): only what the mod calls.
package net.minecraft;

public interface class_1113 {
}
