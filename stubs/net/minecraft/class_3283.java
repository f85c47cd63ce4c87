// Stand-in for Minecraft's ResourcePackManager (class_3283): only what the mod calls.
package net.minecraft;

public class class_3283 {
}
