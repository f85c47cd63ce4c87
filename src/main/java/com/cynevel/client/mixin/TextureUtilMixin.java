package com.cynevel.client.mixin;

import com.mojang.blaze3d.platform.TextureUtil;

import java.util.Arrays;

import net.minecraft.class_1011;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link TextureUtil#solidify} for RGBA images: every fully
 * transparent pixel takes the colour of its nearest opaque pixel while its
 * alpha stays zero, so filtering does not pull dark colour into the edges.
 */
@Mixin(TextureUtil.class)
public abstract class TextureUtilMixin {

    private static final int[] SOUL$DX = {1, -1, 0, 0};
    private static final int[] SOUL$DY = {0, 0, 1, -1};

    @Inject(method = "solidify", at = @At("HEAD"), cancellable = true)
    private static void soul$solidify(class_1011 image, CallbackInfo ci) {
        // Only RGBA images are handled here; other formats return early and fall through to the
        // vanilla solidify.
        if (image.method_4318() != class_1011.class_1012.field_4997) return;

        int w = image.method_4307(), h = image.method_4323(), n = w * h;
        int[] px = image.method_48463();
        // Images without any fully transparent pixel are left untouched.
        boolean clear = false;
        // Unsigned shift, so alpha is read as 0 to 255 and the sign bit cannot make the test fail.
        for (int p : px) if ((p >>> 24) == 0) { clear = true; break; }

        // Cancelled before the early return, so RGBA images with no transparent pixel skip the
        // vanilla solidify too.
        ci.cancel(); // vanilla solidify is skipped for RGBA images
        if (!clear) return;

        int[] colour = new int[n];
        int[] dist = new int[n];
        int[] queue = new int[n];
        Arrays.fill(dist, Integer.MAX_VALUE);
        int head = 0, tail = 0;

        // Every opaque pixel is a source at distance 0; the queue holds each pixel at most once in
        // this loop.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) {
            int i = x + y * w;
            if (px[i] >>> 24 != 0) { dist[i] = 0; colour[i] = px[i]; queue[tail++] = i; }
        }
        // Breadth-first fill outward from the opaque pixels (4-connectivity).
        while (head < tail) {
            int k = queue[head++];
            // Indices are row-major, so with w = 16, k = 35 gives x = 3 and y = 2.
            int x = k % w, y = k / w;
            for (int d = 0; d < 4; d++) {
                int ox = x + SOUL$DX[d], oy = y + SOUL$DY[d];
                if (ox < 0 || oy < 0 || ox >= w || oy >= h) continue;
                int q = ox + oy * w;
                // Unit steps make the first reach the shortest, so each pixel enters the queue
                // once and n slots suffice.
                if (dist[q] > dist[k] + 1) {
                    dist[q] = dist[k] + 1;
                    colour[q] = colour[k];
                    queue[tail++] = q;
                }
            }
        }

        // Transparent pixels reached by the fill take the RGB of the nearest opaque pixel with
        // alpha 0.
        for (int i = 0; i < n; i++) if ((px[i] >>> 24) == 0) px[i] = colour[i] & 0x00FFFFFF;
        // The updated pixels are written back into the image's native memory, n ints from its
        // start.
        MemoryUtil.memIntBuffer(image.method_67769(), n).put(px);
    }
}
