package com.cynevel.client.gui;

import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.SoulTextures;
import com.cynevel.client.util.Spooky;
import com.cynevel.client.util.Theme;

import java.util.Random;

import net.minecraft.class_10799;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The reusable SOUL backdrop: castle image + graded tint + drifting reishi
 * embers and fluttering butterflies + a soft moon glow. All ambient particle
 * motion follows {@code ClientSettings.animatedBackground} (the static image
 * stays, only the flair stops); callers passing {@code still = true} get the
 * backdrop without the ambient flair.
 */
public final class SoulBackground {
    private SoulBackground() {}

    /** JVM-monotonic clock — never resets on screen transitions (reishi must not snap). */
    private static final long EPOCH = System.nanoTime();

    /**
     * Seconds since class load; float keeps millisecond precision for many hours, but precision
     * drops slowly as the client runs longer.
     */
    public static float clock() {
        return (System.nanoTime() - EPOCH) / 1e9f;
    }

    // Reishi: fixed-seed embers rising with sine sway.
    private static final int REISHI = 60;
    private static final float[] rx = new float[REISHI], rSpeed = new float[REISHI],
            rPhase = new float[REISHI], rSize = new float[REISHI];

    static {
        // A fixed seed gives every launch the same ember layout, so embers stay put across screens
        // and restarts.
        Random r = new Random(20_497L);
        for (int i = 0; i < REISHI; i++) {
            rx[i] = r.nextFloat();
            rSpeed[i] = 7f + r.nextFloat() * 18f; // px/s
            rPhase[i] = r.nextFloat() * 1000f;
            // Multiplying two uniform values skews sizes toward the low end: sizes fall in
            // 0.6..2.8 px, with most near 0.6.
            rSize[i] = 0.6f + r.nextFloat() * r.nextFloat() * 2.2f; // bias small
        }
    }

    /** Moon centre relative to the backdrop image (u 0..1, v 0..1). */
    private static final float MOON_U = 0.740f;
    private static final float MOON_V = 0.232f;

    /**
     * Star field: a fixed-seed night sky, seeded on the upper part of the
     * screen like a real sky.
     */
    private static final int STARS = 110;
    private static final float[] sx = new float[STARS], sy = new float[STARS],
            sSize = new float[STARS], sPhase = new float[STARS];

    static {
        Random r = new Random(358_949L);
        for (int i = 0; i < STARS; i++) {
            sx[i] = r.nextFloat();
            // The product of two uniforms clusters stars near the top; y stays in 0..0.62 of the
            // screen height.
            sy[i] = r.nextFloat() * r.nextFloat() * 0.62f; // bias up + spread above the castle
            sSize[i] = 0.35f + r.nextFloat() * r.nextFloat() * 0.9f; // bias small, few big
            sPhase[i] = r.nextFloat() * 100f;
        }
    }

    // Cursor parallax: lerped tilt follows the mouse; eases back to centre
    // when the animated background is off.
    private static float parX, parY;
    /**
     * Starts at class load, so the first dt is clamped to 0.1 s and the first frame eases only a
     * little.
     */
    private static long parLast = System.nanoTime();

    public static void render(class_332 g, int width, int height) {
        render(g, width, height, 1f, 1f);
    }

    /**
     * @param alpha       handoff opacity for the static layer
     * @param lifeAlpha   separate opacity for the LIVING layers (embers/butterflies/
     *                    cursor) so they can fade in BEHIND the fading-out logo
     */
    public static void render(class_332 g, int width, int height, float alpha, float lifeAlpha) {
        render(g, width, height, alpha, lifeAlpha, false);
    }

    /** @param still true = draw without the ambient flair (parallax still follows the setting). */
    public static void render(class_332 g, int width, int height, float alpha, float lifeAlpha, boolean still) {
        float t = clock();
        boolean mono = Theme.current() == Theme.MONO;
        boolean motion = ClientSettingsModule.animatedBackground();
        // "motion" drives zoom and parallax even for still callers; "animated" alone gates the
        // particles and pulses.
        boolean animated = motion && !still;
        // Non-MONO themes tint the backdrop 22% toward the accent; MONO draws it untinted.
        int tint = mono ? 0xFFFFFFFF : Render.lerpColor(0xFFFFFFFF, Render.ACCENT | 0xFF000000, 0.22f);

        // Runs once per render call; two calls in the same frame get a near-zero dt and barely
        // move the tilt.
        updateParallax(motion);

        // Per-active-theme art + palette (falls back to the built-in backdrop
        // when the theme has none or it fails to draw).
        float zoom = motion ? 1.06f + 0.015f * (float) Math.sin(t * Math.PI * 2 / 48.0) : 1.04f;
        Theme theme = Theme.current();
        // Short-circuit order matters: the themed backdrop renders only when one exists, and a
        // false return falls through to the built-in image below.
        if (Backdrops.has(theme) && Backdrops.render(g, theme, width, height, t, alpha, lifeAlpha, zoom, parX, parY, animated)) {
            float la = alpha * lifeAlpha;
            // Skips particle work when the living layers are effectively invisible.
            if (la > 0.01f && animated) {
                var mpose = g.method_51448();
                mpose.pushMatrix();
                mpose.translate(parX * width * 0.010f, parY * height * 0.010f);
                // Embers run at 60% strength over themed art.
                reishi(g, width, height, t, la * 0.6f, mono);
                if (theme == Theme.MONO) butterflies(g, width, height, t, la, true);
                mpose.popMatrix();
            }
            vignette(g, width, height, alpha);
            return;
        }

        // The backdrop image: "cover" scale so any resolution/aspect crops
        // from the CENTER. Parallax: the image sits bigger than the viewport
        // and counter-moves against the cursor for a depth feel.
        float ox = 0, oy = 0, dw = width, dh = height;
        if (SoulTextures.ready) {
            // Cover scale: the larger axis ratio wins, so the 1920×1080 image fills both axes. At
            // 1280×1024 s = max(0.667, 0.948) × zoom, so width overflows and is cropped evenly.
            float s = Math.max(width / 1920f, height / 1080f) * zoom;
            dw = 1920 * s;
            dh = 1080 * s;
            // Image counter-moves up to 1.4% of the viewport against the cursor; the embers at
            // 1.0% move the other way, which gives the depth.
            ox = (width - dw) / 2f - parX * width * 0.014f;
            oy = (height - dh) / 2f - parY * height * 0.014f;
            var pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(ox, oy);
            pose.scale(s, s);
            g.method_25291(class_10799.field_56883, SoulTextures.BACKDROP, 0, 0, 0f, 0f,
                    1920, 1080, 1920, 1080, Render.alpha(tint, alpha));
            pose.popMatrix();
        } else {
            g.method_25296(0, 0, width, height, Render.alpha(Render.BG, alpha), Render.alpha(Render.BG_DEEP, alpha));
        }

        // living layers — gated by the animated-background setting
        float la = alpha * lifeAlpha;
        // Moon position follows the scaled, shifted image so the glow stays on the painted moon at
        // any aspect.
        float mx = ox + dw * MOON_U, my = oy + dh * MOON_V, moonR = dh * 0.16f;
        float pulse = animated ? 0.5f + 0.5f * (float) Math.sin(t * 0.45f) : 0.5f;
        Render.glow(g, mx, my, moonR * 2.6f, moonR * 2.6f, Render.alpha(
                mono ? 0xFFFFFFFF : Render.lerpColor(0xFFFFFFFF, Render.ACCENT, 0.4f), (0.06f + 0.04f * pulse) * alpha));
        if (la > 0.01f && animated) {
            // Stars shift opposite to the embers at 0.6%, so they read as the farthest layer.
            stars(g, width, height, t, la, -parX * width * 0.006f, -parY * height * 0.006f);
            shootingStar(g, width, height, t, la);
            mist(g, width, height, t, la, mono);
        }

        // Cool haze at the castle base — dimmer on MONO.
        Render.glow(g, width * 0.45f, height * 0.84f, width * 0.60f, height * 0.14f,
            Render.alpha(Render.ACCENT_GLOW, (mono ? 0.07f : 0.14f) * alpha));
        // Embers and butterflies draw after the haze so they sit in front of it.
        if (la > 0.01f && animated) {
            var pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(parX * width * 0.010f, parY * height * 0.010f);
            reishi(g, width, height, t, la, mono);
            if (Theme.current().spooky()) {
                Spooky.bats(g, 0, 0, width, height * 0.75f, t, 7, la);
            } else {
                butterflies(g, width, height, t, la, mono);
            }
            pose.popMatrix();
        }
        vignette(g, width, height, alpha);
    }

    /** Top/bottom vignette + side darkening — lifts logo/panels off the image
     *  so everything stays readable at any resolution. */
    private static void vignette(class_332 g, int width, int height, float alpha) {
        // Bands cover the top and bottom quarters, darker at the bottom (0xA6 versus 0x90) to lift
        // the footer text.
        int band = height / 4;
        g.method_25296(0, 0, width, band, Render.alpha(0x90000000, alpha), 0x00000000);
        g.method_25296(0, height - band, width, height, 0x00000000, Render.alpha(0xA6000000, alpha));
        Render.glow(g, -width * 0.05f, height / 2f, width * 0.25f, height * 0.8f, Render.alpha(0xFF000000, 0.35f * alpha));
        Render.glow(g, width * 1.05f, height / 2f, width * 0.25f, height * 0.8f, Render.alpha(0xFF000000, 0.35f * alpha));
    }

    private static void updateParallax(boolean animated) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stall or the first frame cannot jump the tilt.
        float dt = Math.min(0.1f, (now - parLast) / 1e9f);
        parLast = now;
        float tx = 0f, ty = 0f;
        class_310 mc = class_310.method_1551();
        // Guards against a missing window or a zero size, which would otherwise divide by zero.
        if (animated && mc != null && mc.method_22683() != null && mc.method_22683().method_4480() > 0
                && mc.method_22683().method_4507() > 0) {
            // Maps the cursor from 0..window width to -1..1, clamped for a pointer outside the
            // window.
            tx = (float) Math.max(-1, Math.min(1,
                    mc.field_1729.method_1603() / mc.method_22683().method_4480() * 2 - 1));
            ty = (float) Math.max(-1, Math.min(1,
                    mc.field_1729.method_1604() / mc.method_22683().method_4507() * 2 - 1));
        }
        // Exponential smoothing, k = 1 - e^(-2.2·dt): at 60 fps k ≈ 0.036, and the result is the
        // same over time at any frame rate.
        float k = 1f - (float) Math.exp(-dt * 2.2f); // frame-rate independent ease
        parX += (tx - parX) * k;
        parY += (ty - parY) * k;
    }

    private static void stars(class_332 g, int width, int height, float t, float a, float dx, float dy) {
        for (int i = 0; i < STARS; i++) {
            // Twinkle stays in 0.35..1 so no star fully vanishes; i % 5 gives five different
            // twinkle rates.
            float tw = 0.35f + 0.65f * (0.5f + 0.5f * (float) Math.sin(t * (0.6f + (i % 5) * 0.23f) + sPhase[i]));
            float x = sx[i] * width + dx, y = sy[i] * height + dy, r = sSize[i];
            // Only larger stars (size above 0.8) get a halo.
            if (r > 0.8f) Render.glow(g, x, y, r * 4f, r * 4f, Render.alpha(0xFFFFFFFF, 0.12f * tw * a));
            Render.circle(g, x, y, r * 0.5f, Render.alpha(0xFFFFFFFF, 0.75f * tw * a));
        }
    }

    /** One shooting star per ~13s, streaking the upper sky. */
    private static void shootingStar(class_332 g, int width, int height, float t, float a) {
        float period = 13f, life = 1.1f;
        // Each 13 s slot n gets one streak, visible only in its first 1.1 s.
        int n = (int) (t / period);
        float k = (t - n * period) / life;
        if (k < 0 || k > 1) return;
        // Seeding from n keeps one streak's path identical on every frame of its life; the
        // multiplier spreads the seeds.
        Random r = new Random(n * 7919L);
        float x0 = width * (0.25f + r.nextFloat() * 0.65f), y0 = height * (0.04f + r.nextFloat() * 0.22f);
        // Angles of 150..165° point left and slightly downward in screen space (y grows down).
        float len = width * (0.18f + r.nextFloat() * 0.10f), ang = (float) Math.toRadians(150 + r.nextFloat() * 15);
        // Ease-out: the head moves fast first and then slows.
        float ease = 1f - (1f - k) * (1f - k);
        float hx = x0 + (float) Math.cos(ang) * len * ease, hy = y0 + (float) Math.sin(ang) * len * ease;
        // Fades in over the first 1/6 of its life and out over the last 1/3.
        float fade = Math.min(1f, Math.min(k * 6f, (1f - k) * 3f)) * a;
        for (int i = 0; i < 6; i++) { // tapering streak
            float s0 = i / 6f, s1 = (i + 1) / 6f, tail = len * 0.35f;
            float ax = hx - (float) Math.cos(ang) * tail * s0, ay = hy - (float) Math.sin(ang) * tail * s0;
            float bx = hx - (float) Math.cos(ang) * tail * s1, by = hy - (float) Math.sin(ang) * tail * s1;
            Render.line(g, ax, ay, bx, by, 0.8f * (1f - s0 * 0.6f), Render.alpha(0xFFFFFFFF, fade * (1f - s0) * 0.85f));
        }
        Render.glow(g, hx, hy, 7f, 7f, Render.alpha(0xFFFFFFFF, 0.5f * fade));
    }

    /** Faint drifting horizontal mist over the castle base. */
    private static void mist(class_332 g, int width, int height, float t, float a, boolean mono) {
        int col = mono ? 0xFFFFFFFF : Render.lerpColor(0xFFFFFFFF, Render.ACCENT, 0.35f);
        for (int i = 0; i < 4; i++) {
            float speed = 6f + i * 3.5f, span = width * 1.8f;
            // Each band wraps across a span of 1.8× the width and starts 0.4 width off-screen
            // left, so it enters and leaves fully off-screen.
            float x = (t * speed + i * width * 0.47f) % span - width * 0.4f;
            float y = height * (0.74f + 0.05f * i);
            Render.glow(g, x, y, width * 0.32f, height * 0.05f, Render.alpha(col, 0.045f * a));
        }
    }

    private static void reishi(class_332 g, int width, int height, float t, float a, boolean mono) {
        int col = mono ? 0xFFFFFFFF : Render.lerpColor(0xFFFFFFFF, Render.ACCENT, 0.55f);
        for (int i = 0; i < REISHI; i++) {
            // Wrap distance is height + 30, so an ember starts 15 px below the screen and respawns
            // 15 px above it.
            float travel = (t * rSpeed[i] + rPhase[i]) % (height + 30);
            float y = height + 15 - travel;
            float x = rx[i] * width + (float) Math.sin(t * 0.6f + rPhase[i]) * 7f;
            float life = travel / (height + 30);
            // Fades in over the first 1/6 of its rise, then fades linearly to 0 at the top, hiding
            // the wrap.
            float fade = Math.min(1f, life * 6f) * (1f - life);
            float sz = rSize[i];
            Render.glow(g, x, y, sz * 3.5f, sz * 3.5f, Render.alpha(col, 0.28f * fade * a));
            Render.circle(g, x, y, Math.max(0.5f, sz * 0.45f), Render.alpha(0xFFFFFFFF, 0.8f * fade * a));
        }
    }

    private static void butterflies(class_332 g, int width, int height, float t, float a, boolean mono) {
        // Butterflies need the texture; without it they are skipped entirely.
        if (!SoulTextures.ready) return;
        int edge = mono ? 0xFFE6E6E6 : Render.ACCENT;
        for (int i = 0; i < 3; i++) {
            float period = 38f + i * 9f;
            // The 13.7 s offsets and different periods (38, 47, 56 s) keep the three from lining
            // up.
            float k = ((t + i * 13.7f) % period) / period; // 0..1 glide
            boolean ltr = (i % 2 == 0);
            // Paths run 40 px past each edge, so butterflies enter and exit off-screen; even
            // indices go left to right.
            float x = ltr ? -40 + k * (width + 80) : width + 40 - k * (width + 80);
            float baseY = height * (0.20f + 0.20f * i);
            float y = baseY
                + (float) Math.sin(k * Math.PI * 4 + i) * (height * 0.05f)
                + (float) Math.sin(t * 2.1f + i) * 3f;
            float size = 13f + i * 3f; // small — a drifting accent, not a feature
            float flap = Math.abs((float) Math.cos(t * (7f + i)));
            float wing = 0.20f + 0.80f * flap; // wings open/close
            // Alpha ramps over the first and last 1/8 of each pass.
            float edgeFade = Math.min(1f, Math.min(k, 1f - k) * 8f);
            int col = Render.alpha(edge, 0.9f * a * edgeFade);

            // Two wing quads (left/right halves of the texture) around the body, flap by x-scale.
            var pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(x, y);
            pose.rotate((float) Math.toRadians((ltr ? 1 : -1) * 18 + Math.sin(t * 1.3f + i) * 8));
            // The texture is 64 px, so s maps it to the wanted size; wing squashes only x, with a
            // 0.2 minimum so a closed wing stays visible.
            float s = size / 64f;
            pose.pushMatrix();
            pose.scale(s * wing, s);
            g.method_25293(class_10799.field_56883, SoulTextures.BUTTERFLY, -32, -32, 0f, 0f, 32, 64, 32, 64, 64, 64, col);
            pose.popMatrix();
            pose.pushMatrix();
            pose.scale(s * wing, s);
            g.method_25293(class_10799.field_56883, SoulTextures.BUTTERFLY, 0, -32, 32f, 0f, 32, 64, 32, 64, 64, 64, col);
            pose.popMatrix();
            pose.popMatrix();
        }
    }
}
