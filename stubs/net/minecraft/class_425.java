// Stand-in for Minecraft's SplashOverlay (class_425): only what the mod calls.
package net.minecraft;

public class class_425 extends class_4071 {
}
