// Stand-in for Minecraft's ShieldSpecialRenderer (class_10509): only what the mod calls.
package net.minecraft;

public class class_10509 {
}
