// Stand-in for Minecraft's MessageSignatureData (class_7469): only what the mod calls.
package net.minecraft;

public class class_7469 {
}
