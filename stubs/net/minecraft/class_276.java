// Stand-in for Minecraft's Framebuffer (class_276): only what the mod calls.
package net.minecraft;

public abstract class class_276 {
    public int field_1481;
    public int field_1482;
    public void method_1234(int p0, int p1) { }
    public void method_1238() { }
    public com.mojang.blaze3d.textures.GpuTexture method_30277() { return null; }
    public com.mojang.blaze3d.textures.GpuTextureView method_71639() { return null; }
    public com.mojang.blaze3d.textures.GpuTextureView method_71640() { return null; }
}
