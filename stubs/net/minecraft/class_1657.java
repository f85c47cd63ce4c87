// Stand-in for Minecraft's PlayerEntity (class_1657): only what the mod calls.
package net.minecraft;

public class class_1657 extends class_11890 {
    public float method_7261(float p0) { return 0.0F; }
    public com.mojang.authlib.GameProfile method_7334() { return null; }
    public class_1796 method_7357() { return null; }
}
