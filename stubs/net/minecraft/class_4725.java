// Stand-in for Minecraft's MipmapHelper (class_4725): only what the mod calls.
package net.minecraft;

public class class_4725 {
}
