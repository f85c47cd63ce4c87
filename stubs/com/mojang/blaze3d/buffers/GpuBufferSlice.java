// Stand-in for Blaze3D's GpuBufferSlice: a range of a GpuBuffer (holds nothing here).
package com.mojang.blaze3d.buffers;

/**
 * Blaze3D's slice is a record of a buffer, an offset and a length. This stub has no fields.
 */
public class GpuBufferSlice {
}
