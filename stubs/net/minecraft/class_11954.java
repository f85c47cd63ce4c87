// Stand-in for Minecraft's BlockEntityRenderState (class_11954): only what the mod calls.
package net.minecraft;

public class class_11954 {
}
