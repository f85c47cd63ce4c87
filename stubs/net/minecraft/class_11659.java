// Stand-in for Minecraft's SubmitNodeCollector (class_11659): only what the mod calls.
package net.minecraft;

public interface class_11659 extends class_11785 {
}
