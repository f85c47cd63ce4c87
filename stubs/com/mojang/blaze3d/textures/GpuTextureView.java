// Stand-in for Blaze3D's GpuTextureView: a view onto a GpuTexture (holds nothing here).
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
