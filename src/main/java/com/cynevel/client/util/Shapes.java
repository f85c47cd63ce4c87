package com.cynevel.client.util;

import com.cynevel.client.SoulClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Pre-computed rounded-corner mask textures for {@link Render}, generated with
 * 4x4 supersampled coverage: white RGB, the shape's coverage in alpha.
 *
 * Masks are registered lazily as dynamic textures and cached per radius
 * (and thickness for rings).
 */
public final class Shapes {

    private Shapes() {}

    private static final int MAX_RADIUS = 512;
    private static final Map<Integer, class_2960> DISCS = new HashMap<>();
    private static final Map<Long, class_2960> RINGS = new HashMap<>();

    /** Filled disc of radius {@code r} on a 2r x 2r rect, white, shape in the alpha channel. */
    public static class_2960 disc(int radius) {
        // Radius is clamped to [1,512], so one texture serves every larger request and the key set
        // stays bounded.
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        return DISCS.computeIfAbsent(r, k -> make("shape/disc_" + k, k, 0));
    }

    /** Stroke ring painted as {@code thickness} px just INSIDE radius {@code r}. */
    public static class_2960 ring(int radius, int thickness) {
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        // Thickness is clamped to [1,r], so inner is never negative for rings.
        int t = Math.max(1, Math.min(r, thickness));
        // Radius in the high bits and thickness in the low 20, so no two (r,t) pairs collide
        // within these ranges.
        return RINGS.computeIfAbsent((long) r << 20 | t, k -> make("shape/ring_" + r + "_" + t, r, t));
    }

    private static class_2960 make(String name, int r, int thickness) {
        int d = r * 2;
        class_1011 img = new class_1011(d, d, true);
        float outer = r;
        // For discs the inner bound is -1, which every distance passes, so the full disc is
        // filled.
        float inner = thickness > 0 ? r - thickness : -1f;
        for (int y = 0; y < d; y++) for (int x = 0; x < d; x++) {
            // 4x4 sample grid per pixel (16 taps); alpha is the covered fraction.
            int hits = 0;
            for (int sy = 0; sy < 4; sy++) for (int sx = 0; sx < 4; sx++) {
                // Sample offsets are the centers of a 4x4 subgrid, measured from the texture
                // center at (r,r).
                float px = x + (sx + 0.5f) / 4f - r;
                float py = y + (sy + 0.5f) / 4f - r;
                float dist = (float) Math.sqrt(px * px + py * py);
                if (dist <= outer && dist >= inner) hits++;
            }
            // hits*255/16 maps 0..16 hits onto 0..255 alpha; for example, 8 hits gives 127.
            img.method_61941(x, y, ((hits * 255 / 16) << 24) | 0xFFFFFF);
        }
        class_2960 id = SoulClient.id(name);
        // Registers with the texture manager on first request, so this must run where that manager
        // is usable; the id is cached by the caller maps.
        class_310.method_1551().method_1531().method_4616(id,
                new class_1043(id::toString, img));
        return id;
    }

}
