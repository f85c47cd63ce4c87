// Stand-in for Minecraft's EndCrystalEntityRenderer (class_892): only what the mod calls.
package net.minecraft;

public class class_892 {
}
