// Stand-in for Minecraft's InGameOverlayRenderer (class_4603): only what the mod calls.
package net.minecraft;

public class class_4603 {
}
