package com.cynevel.client.util;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;
import net.minecraft.class_11231;
import net.minecraft.class_11244;
import net.minecraft.class_4588;
import net.minecraft.class_8030;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;

/** Render-state record for one filled triangle, submitted as a quad whose
 *  fourth vertex repeats the third. */
record TriangleState(
        Matrix3x2fc pose,
        float x1, float y1,
        float x2, float y2,
        float x3, float y3,
        int color,
        class_8030 scissorArea,
        class_8030 bounds
) implements class_11244 {

    /** Builds the state with pose-transformed bounds (clipped to the scissor,
     *  if any) and the vertices ordered for a consistent on-screen winding. */
    static TriangleState of(Matrix3x2f pose, float x1, float y1,
                            float x2, float y2, float x3, float y3,
                            int color, class_8030 scissor) {
        int minX = (int)Math.floor(Math.min(x1, Math.min(x2, x3)));
        int minY = (int)Math.floor(Math.min(y1, Math.min(y2, y3)));
        int maxX = (int)Math.ceil(Math.max(x1, Math.max(x2, x3)));
        int maxY = (int)Math.ceil(Math.max(y1, Math.max(y2, y3)));
        // The pose is copied so the stored state does not change when the caller later mutates its
        // matrix.
        Matrix3x2f p = new Matrix3x2f(pose);
        // The width and height are at least 1 so a flat triangle still has a bounds box. The box
        // is transformed by the pose into screen space.
        class_8030 box = new class_8030(minX, minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY)).method_71523(p);
        if (scissor != null) box = scissor.method_49701(box);
        // Winding check runs in screen space (post-pose), since a mirrored
        // pose flips it; swap the last two vertices when it comes out reversed.
        float area = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        // The local signed area times the pose determinant gives the sign of the on-screen
        // winding. A mirrored pose, with a negative determinant, reverses it.
        boolean flipped = area * p.determinant() > 0;
        return flipped
                ? new TriangleState(p, x1, y1, x3, y3, x2, y2, color, scissor, box)
                : new TriangleState(p, x1, y1, x2, y2, x3, y3, color, scissor, box);
    }

    @Override
    public void method_70917(class_4588 vertexConsumer) {
        vertexConsumer.method_70815(pose, x1, y1).method_39415(color);
        vertexConsumer.method_70815(pose, x2, y2).method_39415(color);
        vertexConsumer.method_70815(pose, x3, y3).method_39415(color);
        // 4th vertex repeats the last point to satisfy the quads layout.
        vertexConsumer.method_70815(pose, x3, y3).method_39415(color);
    }

    @Override public RenderPipeline comp_4055() { return class_10799.field_56879; }
    @Override public class_11231 comp_4056() { return class_11231.method_70899(); }
    @Override public class_8030 comp_4069() { return scissorArea; }
    @Override public class_8030 comp_4274() { return bounds; }
}
