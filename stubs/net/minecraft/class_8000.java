// Stand-in for Minecraft's TooltipPositioner (class_8000): only what the mod calls.
package net.minecraft;

public interface class_8000 {
}
