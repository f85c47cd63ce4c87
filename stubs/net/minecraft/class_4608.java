// Stand-in for Minecraft's OverlayTexture (class_4608): only what the mod calls.
package net.minecraft;

public class class_4608 {
    public static int field_21444;
}
