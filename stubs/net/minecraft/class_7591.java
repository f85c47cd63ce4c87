// Stand-in for Minecraft's MessageIndicator (class_7591): only what the mod calls.
package net.minecraft;

public class class_7591 {
}
