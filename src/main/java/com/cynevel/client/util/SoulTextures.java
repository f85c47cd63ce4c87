package com.cynevel.client.util;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.cynevel.client.SoulClient;

import java.io.InputStream;
import java.util.function.Supplier;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_2960;

/**
 * SOUL's early-registered GUI textures: the logo (256 master plus 112 and 48
 * px downsized copies), the emblem (256 and 64), the wordmark atlas, a
 * procedural radial glow, the backdrop and the butterfly. All use LINEAR
 * filtering.
 */
public final class SoulTextures {

    private SoulTextures() {}

    public static final class_2960 LOGO = SoulClient.id("early/logo");
    public static final class_2960 LOGO_112 = SoulClient.id("early/logo_112");
    public static final class_2960 LOGO_48 = SoulClient.id("early/logo_48");
    /** SOUL emblem, tinted at draw time. 256 is the master; the 64 px copy
     *  serves sizes at or below 80 px. */
    public static final class_2960 EMBLEM = SoulClient.id("early/emblem");
    public static final class_2960 EMBLEM_64 = SoulClient.id("early/emblem_64");
    /** The SOUL wordmark atlas, 512x256: "SOUL" as four 128x90 letter cells on
     *  top and a 512x30 subtitle strip from row 184. Tinted at draw time. */
    public static final class_2960 WORDMARK = SoulClient.id("early/wordmark");
    public static final class_2960 GLOW = SoulClient.id("early/glow");
    public static final class_2960 BACKDROP = SoulClient.id("early/backdrop");
    public static final class_2960 BUTTERFLY = SoulClient.id("early/butterfly");

    /** Backdrop dimensions + the moon's center inside it as UV fractions. */
    public static final int BACKDROP_W = 1920, BACKDROP_H = 1080;
    /**
     * Moon center expressed as fractions of the 1920x1080 backdrop, so it scales with however the
     * backdrop is drawn.
     */
    public static final float MOON_U = 1430f / BACKDROP_W, MOON_V = 250f / BACKDROP_H;

    /**
     * Set only after every texture below has registered. Drawing helpers check it and skip or fall
     * back while it is false.
     */
    public static boolean ready;

    /** Dynamic texture using the LINEAR sampler instead of the default filtering. */
    public static class_1043 smooth(Supplier<String> label, class_1011 img) {
        return new class_1043(label, img) {
            {
                // Replaces the sampler set up by the parent constructor with a LINEAR one, so
                // stretched and scaled draws are filtered smoothly.
                this.field_63613 = RenderSystem.getSamplerCache()
                        .method_75294(FilterMode.LINEAR);
            }
        };
    }

    public static void register(class_1060 tm) {
        try {
            class_1011 logo = read("/assets/soul/textures/gui/logo.png");
            // Downsized copies first, while the master image is still unregistered.
            tm.method_4616(LOGO_112, smooth(LOGO_112::toString, resized(logo, 112)));
            // Both copies are resized from the same logo image before it is handed to its own
            // texture below.
            tm.method_4616(LOGO_48, smooth(LOGO_48::toString, resized(logo, 48)));
            tm.method_4616(LOGO, smooth(LOGO::toString, logo));

            class_1011 emblem = read("/assets/soul/textures/gui/emblem.png");
            tm.method_4616(EMBLEM_64, smooth(EMBLEM_64::toString, resized(emblem, 64)));
            tm.method_4616(EMBLEM, smooth(EMBLEM::toString, emblem));

            tm.method_4616(WORDMARK, smooth(WORDMARK::toString, read("/assets/soul/textures/gui/wordmark.png")));
            // Procedural radial glow: white RGB, alpha fades to zero at the rim,
            // so it tints to any color.
            tm.method_4616(GLOW, smooth(GLOW::toString, radialGlow(64)));
            tm.method_4616(BACKDROP, smooth(BACKDROP::toString, read("/assets/soul/textures/gui/backdrop.png")));
            tm.method_4616(BUTTERFLY, smooth(BUTTERFLY::toString, read("/assets/soul/textures/gui/butterfly.png")));
            // Any failing read or decode skips the rest and leaves ready false; textures
            // registered before the failure stay registered.
            ready = true;
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not load early SOUL textures, launch animation will be text-free", e);
        }
    }

    private static class_1011 read(String path) throws Exception {
        try (InputStream in = SoulTextures.class.getResourceAsStream(path)) {
            // getResourceAsStream gives null for a missing resource; turning that into an
            // exception sends it to the warning path in register.
            if (in == null) throw new IllegalStateException("missing " + path);
            return class_1011.method_4309(in);
        }
    }

    private static class_1011 resized(class_1011 src, int size) {
        class_1011 out = new class_1011(size, size, true);
        // Scales the whole source image into the size x size output.
        src.method_4300(0, 0, src.method_4307(), src.method_4323(), out);
        return out;
    }

    /** The emblem texture for a drawn size of {@code pixels} physical px:
     *  the 64 px copy at or below 80 px, otherwise the 256 master. */
    public static class_2960 emblemFor(float pixels) {
        return pixels <= 80f ? EMBLEM_64 : EMBLEM;
    }

    /** Resolution (px) of {@link #emblemFor} at {@code pixels} — what to pass as
     *  the UV extent so the pick maps UV 1:1 onto the sampled texture. */
    public static int emblemSize(float pixels) {
        return pixels <= 80f ? 64 : 256;
    }

    private static class_1011 radialGlow(int size) {
        class_1011 img = new class_1011(size, size, true);
        // Center sits between pixels for even sizes, so the falloff is symmetric. Example: size 64
        // gives c 31.5.
        float c = (size - 1) / 2f;
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
            // Distance is normalized so the center is 0 and the edge midpoints are 1. Corners go
            // past 1 and clamp to alpha 0.
            float d = (float) Math.hypot(x - c, y - c) / c;
            float a = Math.max(0f, 1f - d);
            a = a * a * (3f - 2f * a); // smoothstep falloff from center to rim
            img.method_61941(x, y, ((int) (a * 255f) << 24) | 0xFFFFFF);
        }
        return img;
    }
}
