// Stand-in for Minecraft's PlayerSkinProvider (class_1071): only what the mod calls.
package net.minecraft;

public class class_1071 {
    public java.util.function.Supplier<class_8685> method_73544(com.mojang.authlib.GameProfile p0, boolean p1) { return null; }
}
