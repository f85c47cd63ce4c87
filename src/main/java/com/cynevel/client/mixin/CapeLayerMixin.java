/*
 * Takes over the cape layer's render only for the Soul cape. Once the early checks pass, it
 * cancels the original method. It then poses the stack with the model's root, body and cape parts,
 * scaled to model units. soul$shape builds SEGMENTS + 1 centreline nodes for the current moment,
 * each with an outward normal. soul$emit turns each pair of neighbouring nodes into a thick slab
 * of four quads, then closes the top and hem with two bands, all through soul$quad and
 * soul$vertex. The node array is built once per render and captured by the submit lambda.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.cosmetic.Capes;

import net.minecraft.class_10055;
import net.minecraft.class_10186;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_572;
import net.minecraft.class_630;
import net.minecraft.class_972;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the Soul cape as flowing cloth — a strip of segments bent by sine waves along its
 * length — in place of the rigid cape the vanilla layer draws. Every other cape goes through the
 * vanilla layer untouched. The cloth is placed with the model's own body and cape part transforms.
 */
@Mixin(class_972.class)
public abstract class CapeLayerMixin {
    /**
     * Model whose parts supply the body and cape transforms. It is posed from the state before
     * those parts are read.
     */
    @Shadow @Final private class_572<class_10055> field_53206;
    /**
     * Segment count. soul$shape makes SEGMENTS + 1 nodes, each 16 / SEGMENTS apart, so the cloth
     * stays 16 units long whatever the count.
     */
    @Unique private static final int SEGMENTS = 16;

    @Shadow protected abstract boolean method_64257(class_1799 stack, class_10186.class_10190 layerType);

    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V",
            at = @At("HEAD"), cancellable = true)
    private void soul$clothCape(class_4587 poseStack, class_11659 collector, int light,
                                class_10055 state, float yRot, float xRot, CallbackInfo ci) {
        // Any of these conditions leaves the call to the vanilla layer unchanged, as does having
        // no texture holder to read.
        if (state.field_53333 || !state.field_53532 || state.field_53520.comp_1627() == null) {
            return;
        }
        class_2960 texture = state.field_53520.comp_1627().comp_3627();
        if (!Capes.isSoulCape(texture) || method_64257(state.field_53418, class_10186.class_10190.field_54127)) {
            return; // other capes, or a chest item with that layer, render as usual
        }
        // Cancelling only after every bail-out means any cape that fails a check keeps its vanilla
        // draw.
        ci.cancel();

        poseStack.method_22903();
        // This translation comes before the part transforms, so the body or cape pose does not
        // rotate it.
        if (method_64257(state.field_53418, class_10186.class_10190.field_54125)) {
            poseStack.method_46416(0.0F, -0.053125F, 0.06875F);
        }
        // The model must be posed from this state first. Otherwise the part transforms would
        // reflect whatever was set last.
        field_53206.method_17087(state);
        class_630 root = field_53206.method_63512();
        class_630 body = root.method_32086("body");
        class_630 cape = body.method_32086("cape");
        // The parts are applied parent to child, root then body then cape, matching how cape is
        // found under body under root.
        root.method_22703(poseStack);
        body.method_22703(poseStack);
        cape.method_22703(poseStack);
        poseStack.method_22905(0.0625F, 0.0625F, 0.0625F); // ModelPart boxes are in 1/16 units

        // the cloth's centreline as (y, z, nY, nZ) nodes from the shoulders to the hem
        float[][] pts = soul$shape(state);
        // pts is computed once per render and captured by the lambda, so every quad uses the same
        // wave moment.
        collector.method_73483(poseStack, class_12249.method_75982(texture),
                (entry, consumer) -> soul$emit(entry, consumer, pts, light));
        // Pops the push above. No return sits between them, so the stack stays balanced.
        poseStack.method_22909();
    }

    /** The cloth's centreline as node plus outward normal, walking down the cloth. */
    @Unique
    private static float[][] soul$shape(class_10055 state) {
        long nanos = System.nanoTime() % 3_600_000_000_000L; // wrap hourly — float precision
        float t = nanos / 1_000_000_000f;
        // move mixes field_53537 over 70 with the absolute field_53536 over 40, capped at 1. For
        // example, 35 and 8 give 0.5 + 0.2 = 0.7, so amp is 9.8, freq is 3.82 and curl is 11.4.
        float move = Math.min(1f, state.field_53537 / 70f + Math.abs(state.field_53536) / 40f);
        float amp = 3.5f + 9.0f * move;     // waves in degrees
        float freq = 2.0f + 2.6f * move;    // wave speed
        float curl = 3.0f + 12.0f * move;   // movement bends the cloth back
        float[][] pts = new float[SEGMENTS + 1][4];
        float y = 0f;
        float z = -0.5f;    // start at the back of the shoulders
        float seg = 16.0f / SEGMENTS;
        for (int i = 0; i <= SEGMENTS; i++) {
            float s = (float) i / SEGMENTS;
            // The bend angle at node i grows with s squared through curl, so the hem leans
            // furthest. The sine wave is scaled by s, so the shoulders never move. Its phase drops
            // 0.42 rad per node, so crests travel toward higher i over time.
            float a = (float) Math.toRadians(curl * s * s + amp * s * Math.sin(t * freq - i * 0.42f));
            float ny = -(float) Math.sin(a);   // outward normal: upright = (0, -1)
            float nz = -(float) Math.cos(a);
            pts[i][0] = y;
            pts[i][1] = z;
            pts[i][2] = ny;
            pts[i][3] = nz;
            // Each node is stored before stepping, so node 0 is the shoulder point. Every step
            // moves exactly seg along angle a, and with a = 0 it walks straight along +y.
            y += seg * (float) Math.cos(a);
            z -= seg * (float) Math.sin(a);
        }
        return pts;
    }

    /** Emits front, back and both side edges per segment, plus the top and bottom bands. */
    @Unique
    private static void soul$emit(class_4587.class_4665 entry, class_4588 consumer, float[][] pts, int light) {
        // Texture size, used to turn pixel coordinates into 0 to 1 u and v.
        final float texWidth = 64f, texHeight = 32f;
        final float w0 = -5f, w1 = 5f;   // width
        final float th = 1f;             // thickness
        for (int i = 0; i < SEGMENTS; i++) {
            // texture rows 1..17 spread over the segments
            final float d0 = 1f, d1 = 17f;
            float[] a = pts[i], b = pts[i + 1];
            // The aoy and aoz pair sits half the thickness out along the node's normal, and aiy
            // and aiz half in, so the slab bends with the cloth. For node (0, -0.5, 0, -1), that
            // gives z of -1 and 0.
            float aoy = a[0] + th / 2 * a[2], aoz = a[1] + th / 2 * a[3];
            float aiy = a[0] - th / 2 * a[2], aiz = a[1] - th / 2 * a[3];
            float boy = b[0] + th / 2 * b[2], boz = b[1] + th / 2 * b[3];
            float biy = b[0] - th / 2 * b[2], biz = b[1] - th / 2 * b[3];
            // v runs over rows 1 to 17 of 32 down the cloth. Segment 0 spans 1/32 to 2/32, and
            // segment 15 spans 16/32 to 17/32.
            float ta = (d0 + (d1 - d0) * i / (float) SEGMENTS) / texHeight;
            float tb = (d0 + (d1 - d0) * (i + 1) / (float) SEGMENTS) / texHeight;

            float fnx = (a[2] + b[2]) / 2f, fnz = (a[3] + b[3]) / 2f;
            // face: outward normal is the average of both nodes' normals
            soul$quad(entry, consumer, light, 0, fnx, fnz,
                    w1, aoy, aoz, 11f / texWidth, ta,
                    w0, aoy, aoz, 1f / texWidth, ta,
                    w0, boy, boz, 1f / texWidth, tb,
                    w1, boy, boz, 11f / texWidth, tb);
            // back
            soul$quad(entry, consumer, light, 0, -fnx, -fnz,
                    w0, aiy, aiz, 22f / texWidth, ta,
                    w1, aiy, aiz, 12f / texWidth, ta,
                    w1, biy, biz, 12f / texWidth, tb,
                    w0, biy, biz, 22f / texWidth, tb);
            // edge at -X
            soul$quad(entry, consumer, light, -1, 0, 0,
                    w0, aoy, aoz, 1f / texWidth, ta,
                    w0, aiy, aiz, 0f / texWidth, ta,
                    w0, biy, biz, 0f / texWidth, tb,
                    w0, boy, boz, 1f / texWidth, tb);
            // edge at +X
            soul$quad(entry, consumer, light, 1, 0, 0,
                    w1, aiy, aiz, 12f / texWidth, ta,
                    w1, aoy, aoz, 11f / texWidth, ta,
                    w1, boy, boz, 11f / texWidth, tb,
                    w1, biy, biz, 12f / texWidth, tb);
        }
        // The caps close the slab at the first and last nodes, using those nodes' normals for the
        // thickness offset.
        float[] top = pts[0], bot = pts[SEGMENTS];
        float toy = top[0] + th / 2 * top[2], toz = top[1] + th / 2 * top[3];
        float tiy = top[0] - th / 2 * top[2], tiz = top[1] - th / 2 * top[3];
        float boy = bot[0] + th / 2 * bot[2], boz = bot[1] + th / 2 * bot[3];
        float biy = bot[0] - th / 2 * bot[2], biz = bot[1] - th / 2 * bot[3];
        // top band
        soul$quad(entry, consumer, light, 0, -1, 0,
                w1, tiy, tiz, 11f / texWidth, 0f / texHeight,
                w0, tiy, tiz, 1f / texWidth, 0f / texHeight,
                w0, toy, toz, 1f / texWidth, 1f / texHeight,
                w1, toy, toz, 11f / texWidth, 1f / texHeight);
        // bottom band
        soul$quad(entry, consumer, light, 0, 1, 0,
                w1, boy, boz, 21f / texWidth, 1f / texHeight,
                w0, boy, boz, 11f / texWidth, 1f / texHeight,
                w0, biy, biz, 11f / texWidth, 0f / texHeight,
                w1, biy, biz, 21f / texWidth, 0f / texHeight);
    }

    @Unique
    private static void soul$quad(class_4587.class_4665 entry, class_4588 consumer, int light,
                                  float nx, float ny, float nz,
                                  float x0, float y0, float z0, float u0, float v0,
                                  float x1, float y1, float z1, float u1, float v1,
                                  float x2, float y2, float z2, float u2, float v2,
                                  float x3, float y3, float z3, float u3, float v3) {
        // Four vertices written in turn form one quad. Each caller lists the corners around the
        // quad's edge.
        soul$vertex(entry, consumer, light, nx, ny, nz, x0, y0, z0, u0, v0);
        soul$vertex(entry, consumer, light, nx, ny, nz, x1, y1, z1, u1, v1);
        soul$vertex(entry, consumer, light, nx, ny, nz, x2, y2, z2, u2, v2);
        soul$vertex(entry, consumer, light, nx, ny, nz, x3, y3, z3, u3, v3);
    }

    @Unique
    private static void soul$vertex(class_4587.class_4665 entry, class_4588 consumer, int light,
                                    float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        // Every vertex gets colour -1, with all bits set, and the fixed class_4608.field_21444
        // value. It also gets the layer's light and the normal transformed through entry.
        consumer.method_56824(entry, x, y, z).method_39415(-1).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light)
                .method_60831(entry, nx, ny, nz);
    }
}
