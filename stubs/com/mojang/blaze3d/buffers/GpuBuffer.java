// Stand-in for Blaze3D's GpuBuffer: a GPU-side buffer handle (holds nothing here).
package com.mojang.blaze3d.buffers;

/**
 * Blaze3D's GpuBuffer carries a size and usage flags and can be closed. This stub has none of
 * them.
 */
public class GpuBuffer {
}
