// Stand-in for Minecraft's EntityRenderDispatcher (class_898): only what the mod calls.
package net.minecraft;

public class class_898 {
}
