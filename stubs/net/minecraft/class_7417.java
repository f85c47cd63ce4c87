// Stand-in for Minecraft's TextContent (class_7417): only what the mod calls.
package net.minecraft;

public interface class_7417 {
}
