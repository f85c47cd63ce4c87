// Stand-in for Minecraft's HeldItemRenderer (class_759): only what the mod calls.
package net.minecraft;

public class class_759 {
}
