// Stand-in for Blaze3D's GpuTexture: a GPU texture handle (holds nothing here).
package com.mojang.blaze3d.textures;

public class GpuTexture {
}
