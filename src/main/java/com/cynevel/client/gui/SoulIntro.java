package com.cynevel.client.gui;

import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.SoulTextures;

import net.minecraft.class_332;

/**
 * The boot intro frame: the backdrop with the SOUL wordmark fading in over
 * its centre, and a progress line sweeping left→right under it.
 */
public final class SoulIntro {
    private SoulIntro() {}

    /**
     * Shared across calls, so the bar keeps its eased position between frames and intro screens.
     */
    private static float shown; // eased to the real job progress

    /**
     * @param alpha     time-fade for the wordmark + the bar
     * @param progress  REAL job progress 0..1 (eased to for display)
     * @param barAlpha  opacity multiplier for the progress bar
     */
    public static void render(class_332 g, int width, int height, float alpha, float progress, float barAlpha) {
        // Backdrop drawn still (no ambient flair) behind the wordmark.
        SoulBackground.render(g, width, height, alpha, 1f, true);

        if (!SoulTextures.ready) {
            // No textures: just the bar.
            drawBar(g, width, height * 0.6f, Math.min(180f, width / 3f), alpha * barAlpha, progress);
            return;
        }

        // Letter height is clamped to 18..34 px: 8% of the height, e.g. 300 px tall gives 24.
        float letterH = Math.max(18f, Math.min(34f, height * 0.08f));
        float emblem = letterH * 1.15f;          // the emblem, gently larger than the cap height
        // Letter cells keep the 128:90 aspect, e.g. letterH 24 gives cells about 34.1 px wide.
        float cell = letterH * 128f / 90f;       // wordmark letter cells (128×90 @90h)
        float gap = letterH * 0.38f;
        float total = emblem + gap + cell * 4;
        float x = width / 2f - total / 2f;
        float y = height / 2f - letterH / 2f - 10f;

        // wordmark: emblem followed by the letters S-O-U-L, soft glow behind the emblem
        Render.glow(g, x + emblem / 2f, y + letterH / 2f, emblem * 1.3f, emblem * 1.1f,
                Render.alpha(Render.ACCENT_GLOW, 0.14f * alpha));
        Render.emblem(g, x + emblem / 2f, y + letterH / 2f, emblem, Render.alpha(0xFFFFFFFF, alpha));
        for (int i = 0; i < 4; i++) {
            Render.wordmarkLetter(g, i, x + emblem + gap + i * cell, y, letterH, Render.alpha(0xFFFFFFFF, alpha));
        }

        drawBar(g, width, y + letterH + 24f, total, alpha * barAlpha, progress);
    }

    // asymptotic ease toward real progress — the accent edge rides just behind
    // the boot job, sweeping left→right under the wordmark
    private static void drawBar(class_332 g, int width, float y, float w, float alpha, float progress) {
        if (alpha <= 0.01f) return;
        // Each frame covers 12% of the remaining gap, so the bar never jumps and progress outside
        // 0..1 is clamped first. The easing is per frame, so its speed depends on frame rate.
        shown += (Ease.clamp01(progress) - shown) * 0.12f;
        float x1 = (width - w) / 2f, x2 = x1 + w;
        float h = 2f;
        Render.roundRect(g, x1, y, x2, y + h, h / 2f, Render.alpha(0x1FFFFFFF, alpha));
        float fx = x1 + w * shown;
        // The fill is drawn only once it is wider than 2 px, the bar's height and corner diameter.
        if (fx > x1 + 2) {
            Render.roundRect(g, x1, y, fx, y + h, h / 2f, Render.alpha(Render.ACCENT, alpha));
            Render.glow(g, fx, y + h / 2f, 14f, 5f, Render.alpha(Render.ACCENT_GLOW, 0.4f * alpha));
        }
    }
}
