// Stand-in for Minecraft's CommandSource (class_2172): only what the mod calls.
package net.minecraft;

public interface class_2172 {
}
