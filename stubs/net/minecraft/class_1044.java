// Stand-in for Minecraft's AbstractTexture (class_1044): only what the mod calls.
package net.minecraft;

public abstract class class_1044 {
    public class_12137 field_63613;
    public com.mojang.blaze3d.textures.GpuTextureView method_71659() { return null; }
    public class_12137 method_75484() { return null; }
}
