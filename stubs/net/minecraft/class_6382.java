// Stand-in for Minecraft's NarrationMessageBuilder (class_6382): only what the mod calls.
package net.minecraft;

public interface class_6382 {
}
