// Stand-in for Minecraft's EndCrystalEntityRenderState (class_10014): only what the mod calls.
package net.minecraft;

public class class_10014 extends class_10017 {
    public boolean field_53311;
}
