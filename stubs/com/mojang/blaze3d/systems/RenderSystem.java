// Stand-in for Blaze3D's RenderSystem: static access to a no-op device, sampler cache, uniforms and index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_12137;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4fc MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) {
        return new class_5590();
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    // Sequential index buffer helper (obfuscated inner class).
    public static final class class_5590 {
        private class_5590() {
        }

        public GpuBuffer method_68274(int indexCount) {
            return new GpuBuffer();
        }

        public VertexFormat.class_5595 method_31924() {
            return VertexFormat.class_5595.SHORT;
        }
    }

    public static final class SamplerCache {
        private SamplerCache() {
        }

        // No sampler objects exist without a GPU; the mod only passes the result on, so null is harmless.
        public class_12137 method_75294(FilterMode filter) {
            return null;
        }
    }

    public static final class DynamicUniforms {
        private DynamicUniforms() {
        }

        public GpuBufferSlice method_71106(Matrix4fc modelView, Vector4fc color, Vector3fc offset, Matrix4fc texture) {
            return new GpuBufferSlice();
        }
    }
}
