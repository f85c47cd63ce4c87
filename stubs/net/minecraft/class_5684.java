// Stand-in for Minecraft's TooltipComponent (class_5684): only what the mod calls.
package net.minecraft;

public interface class_5684 {
}
