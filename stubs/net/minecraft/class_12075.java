// Stand-in for Minecraft's CameraRenderState (class_12075): only what the mod calls.
package net.minecraft;

public class class_12075 {
}
