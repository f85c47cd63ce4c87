// Stand-in for Minecraft's Avatar (class_11890): only what the mod calls.
package net.minecraft;

public class class_11890 extends class_1309 {
}
