package com.cynevel.client.util;

import com.cynevel.client.SoulClient;
import com.cynevel.client.module.modules.ClientSettingsModule;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

/**
 * SOUL drawing helpers shared by all surfaces.
 *
 * Round corners come from a pre-computed 4x-supersampled disc mask stretched
 * over the rect corners, so they stay on exact physical pixels at any size and
 * zoom; square rects are plain fills.
 */
public final class Render {

    private Render() {}

    // ---- Theme: monochrome is the default ----
    public static final class_2960 LOGO = SoulClient.id("textures/gui/logo.png");

    // Repainted by Theme.apply().
    public static int BG, BG_DEEP, PANEL, SIDEBAR, CARD, CARD_HOVER, STROKE, STROKE_STRONG;
    public static int TEXT, TEXT_DIM, ACCENT, ACCENT_DEEP, ACCENT_GLOW, ON_ACCENT, OFF;
    public static int HUD_BG, HUD_STROKE;

    static { Theme.apply(Theme.MONO); }

    /**
     * Scales only the alpha byte; mul is clamped to [0,1] so the result never wraps. Example:
     * 0x80FFFFFF with mul 0.5 gives alpha 0x40.
     */
    public static int alpha(int color, float mul) {
        int a = (int) (((color >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, mul)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Blend two colors per channel by {@code t}, clamped to [0,1]. */
    public static int lerpColor(int a, int b, float t) {
        // Unsigned shift for alpha keeps 0xFF alpha from sign-extending; the other channels are
        // masked after an arithmetic shift.
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return ((int) (aa + (ba - aa) * t) << 24) | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }

    /**
     * Physical pixels per GUI unit: the length of the matrix's first column (its x scale, rotation
     * included) times the window scale factor. Floored at 0.01 so callers may divide by it.
     */
    public static float pixelScale(class_332 g) {
        Matrix3x2f m = g.method_51448();
        float s = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01());
        return Math.max(0.01f, s * class_310.method_1551().method_22683().method_4495());
    }

    /**
     * Crisp text scale: snaps the rendered size to whole physical pixels at the
     * current GUI matrix scale (half pixels when a client font is active).
     */
    public static float crispScale(class_332 g, float s) {
        return crisp(pixelScale(g), s);
    }

    /** Same as {@link #crispScale} without GUI matrix access. */
    public static float crispScale(float s) {
        return crisp(class_310.method_1551().method_22683().method_4495(), s);
    }

    /**
     * Rounds base*s to a multiple of step physical px, at least one step, then divides by base to
     * get back to a GUI scale. Example: base 3, s 0.9 with the bitmap font gives 2.7 rounded to 3
     * px, so the result is 1.0.
     */
    private static float crisp(float base, float s) {
        // Bitmap font on whole px; a client font on half-px steps.
        float step = ClientSettingsModule.clientFont(false) == null ? 1f : 0.5f;
        float px = Math.max(step, Math.round(base * s / step) * step);
        return px / base;
    }

    // ---- Rects ----

    public static void roundRect(class_332 g, float x1, float y1, float x2, float y2, float r, int color) {
        // Fully transparent colors and empty or inverted rects draw nothing.
        if ((color >>> 24) == 0 || x2 <= x1 || y2 <= y1) return;
        float k = pixelScale(g);
        // From here on, work is in whole physical pixels so edges and corner masks land on exact
        // pixels.
        int w = Math.round((x2 - x1) * k), h = Math.round((y2 - y1) * k);
        if (w <= 0 || h <= 0) return;
        // Radius is capped at half the shorter side, so the corner quads never overlap.
        int rad = Math.min(Math.round(r * k), Math.min(w, h) / 2);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x1, y1);
        // Undoes the pixel scale so integer coordinates below are physical pixels, with the origin
        // at (x1,y1).
        g.method_51448().scale(1f / k, 1f / k);
        if (rad <= 0) {
            g.method_25294(0, 0, w, h, color);
        } else if (w == h && w == rad * 2) {
            g.method_25291(class_10799.field_56883, Shapes.disc(rad), 0, 0, 0f, 0f, w, h, w, h, color);
        } else {
            // Corners cover the four rad x rad squares. The top and bottom middle bands and the
            // full-width middle band are added only when there is room between the corners.
            corners(g, Shapes.disc(rad), w, h, rad, color, color);
            if (w > 2 * rad) {
                g.method_25294(rad, 0, w - rad, rad, color);
                g.method_25294(rad, h - rad, w - rad, h, color);
            }
            if (h > 2 * rad) g.method_25294(0, rad, w, h - rad, color);
        }
        g.method_51448().popMatrix();
    }

    /** Rounded rect filled with a vertical gradient from {@code top} to {@code bottom}. */
    public static void roundRectGradient(class_332 g, float x1, float y1, float x2, float y2, float r, int top, int bottom) {
        if (x2 <= x1 || y2 <= y1) return;
        float k = pixelScale(g);
        int w = Math.round((x2 - x1) * k), h = Math.round((y2 - y1) * k);
        if (w <= 0 || h <= 0) return;
        int rad = Math.min(Math.round(r * k), Math.min(w, h) / 2);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x1, y1);
        g.method_51448().scale(1f / k, 1f / k);
        if (rad <= 0) {
            g.method_25296(0, 0, w, h, top, bottom);
        } else {
            // Colors are sampled at the band edges so the corners and bands meet without a step.
            // Example: rad 4, h 20 gives f 0.2; the upper band runs from top to the 20% color.
            float f = (float) rad / h;
            int upper = lerpColor(top, bottom, f), lower = lerpColor(top, bottom, 1f - f);
            // Each corner quad is flat-tinted with the color at the middle of its rows, so at
            // f*0.5 for the top and 1-f*0.5 for the bottom.
            corners(g, Shapes.disc(rad), w, h, rad, lerpColor(top, bottom, f * 0.5f), lerpColor(top, bottom, 1f - f * 0.5f));
            if (w > 2 * rad) {
                g.method_25296(rad, 0, w - rad, rad, top, upper);
                g.method_25296(rad, h - rad, w - rad, h, lower, bottom);
            }
            if (h > 2 * rad) g.method_25296(0, rad, w, h - rad, upper, lower);
        }
        g.method_51448().popMatrix();
    }

    public static void roundRectStroke(class_332 g, float x1, float y1, float x2, float y2, float r, int color) {
        roundRectStroke(g, x1, y1, x2, y2, r, 0.5f, color);
    }

    public static void roundRectStroke(class_332 g, float x1, float y1, float x2, float y2, float r, float width, int color) {
        if ((color >>> 24) == 0 || x2 <= x1 || y2 <= y1) return;
        float k = pixelScale(g);
        int w = Math.round((x2 - x1) * k), h = Math.round((y2 - y1) * k);
        if (w <= 0 || h <= 0) return;
        // Stroke width is at least one physical pixel and, like the radius, rounded to whole
        // pixels.
        int t = Math.max(1, Math.round(width * k));
        int rad = Math.min(Math.round(r * k), Math.min(w, h) / 2);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x1, y1);
        g.method_51448().scale(1f / k, 1f / k);
        if (rad <= 0) {
            // Square outline: full-width top and bottom bars, and side bars between them, so no
            // pixel is drawn twice.
            g.method_25294(0, 0, w, t, color);
            g.method_25294(0, h - t, w, h, color);
            g.method_25294(0, t, t, h - t, color);
            g.method_25294(w - t, t, w, h - t, color);
        } else {
            // The ring mask already draws the curved stroke inside each corner; the straight edges
            // fill only the spans between corners.
            corners(g, Shapes.ring(rad, t), w, h, rad, color, color);
            if (w > 2 * rad) {
                g.method_25294(rad, 0, w - rad, t, color);
                g.method_25294(rad, h - t, w - rad, h, color);
            }
            if (h > 2 * rad) {
                g.method_25294(0, rad, t, h - rad, color);
                g.method_25294(w - t, rad, w, h - rad, color);
            }
        }
        g.method_51448().popMatrix();
    }

    /**
     * The fill is drawn first so the stroke sits on top.
     */
    public static void roundRectOutlined(class_332 g, float x1, float y1, float x2, float y2, float r, int fill, int stroke) {
        roundRect(g, x1, y1, x2, y2, r, fill);
        roundRectStroke(g, x1, y1, x2, y2, r, stroke);
    }

    // ---- Circles ----

    public static void circle(class_332 g, float cx, float cy, float radius, int color) {
        // A square of side 2*radius with radius r takes the whole-disc branch of roundRect.
        roundRect(g, cx - radius, cy - radius, cx + radius, cy + radius, radius, color);
    }

    /** Stroke ring centered on (cx,cy), drawn over the circle's own area. */
    public static void ring(class_332 g, float cx, float cy, float radius, float width, int color) {
        roundRectStroke(g, cx - radius, cy - radius, cx + radius, cy + radius, radius, width, color);
    }

    /** Corner textures stretched over the four rad x rad corner quads of a w x h (pixel) rect. */
    private static void corners(class_332 g, class_2960 tex, int w, int h, int rad, int topColor, int bottomColor) {
        // The mask texture is d x d; each corner samples its own quarter (u,v offsets of 0 or rad)
        // at 1:1.
        int d = rad * 2;
        g.method_25291(class_10799.field_56883, tex, 0, 0, 0f, 0f, rad, rad, d, d, topColor);
        g.method_25291(class_10799.field_56883, tex, w - rad, 0, rad, 0f, rad, rad, d, d, topColor);
        g.method_25291(class_10799.field_56883, tex, 0, h - rad, 0f, rad, rad, rad, d, d, bottomColor);
        g.method_25291(class_10799.field_56883, tex, w - rad, h - rad, rad, rad, rad, rad, d, d, bottomColor);
    }

    /** Solid-color filled triangle, submitted to the GUI render state as a {@link TriangleState}. */
    public static void triangle(class_332 g, float x1, float y1, float x2, float y2, float x3, float y3, int color) {
        if ((color >>> 24) == 0) return;
        // The current matrix and scissor are captured at call time and passed along.
        g.field_59826.method_70919(TriangleState.of(g.method_51448(),
                x1, y1, x2, y2, x3, y3, color, g.field_44659.method_70863()));
    }

    /**
     * Solid line from (x1,y1) to (x2,y2), drawn as a rotated thin rect
     * {@code width} wide (at least one physical pixel).
     */
    public static void line(class_332 g, float x1, float y1, float x2, float y2, float width, int color) {
        float k = pixelScale(g);
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero-length lines are skipped; atan2 would give no direction for them.
        if (len <= 0f) return;
        g.method_51448().pushMatrix();
        g.method_51448().translate(x1, y1);
        g.method_51448().rotate((float) Math.atan2(dy, dx));
        // Rotation is applied before the pixel scale so that length and width are measured in
        // physical pixels along the line.
        g.method_51448().scale(1f / k, 1f / k);
        int t = Math.max(1, Math.round(width * k));
        // The thickness is split around the line axis; for an odd t the extra pixel goes below.
        // Example: t 3 covers rows -1 to 2.
        g.method_25294(0, -t / 2, Math.round(len * k), t - t / 2, color);
        g.method_51448().popMatrix();
    }

    // ---- Glow: one shared baked radial-falloff quad ----

    /**
     * Soft radial glow: one quad stretched over the radial falloff texture
     * (opaque center, transparent rim), tinted. Half-extents rx/ry make it
     * elliptical. No-op before SoulTextures has registered it.
     */
    public static void glow(class_332 g, float cx, float cy, float rx, float ry, int color) {
        if (!SoulTextures.ready || (color >>> 24) == 0) return;
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx - rx, cy - ry);
        // The texture is 64x64; scaling maps it onto a 2rx by 2ry box.
        g.method_51448().scale(rx * 2f / 64f, ry * 2f / 64f);
        g.method_25291(class_10799.field_56883, SoulTextures.GLOW,
                0, 0, 0f, 0f, 64, 64, 64, 64, color);
        g.method_51448().popMatrix();
    }

    // ---- Logo ----

    /** Draws the SOUL logo centered at (cx,cy) with edge size {@code size} (the texture is square). */
    public static void logo(class_332 g, class_2960 tex, int texSize, float cx, float cy, float size, int color) {
        float s = size / texSize;
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx - size / 2, cy - size / 2);
        g.method_51448().scale(s, s);
        g.method_25291(class_10799.field_56883, tex, 0, 0, 0f, 0f, texSize, texSize, texSize, texSize, color);
        g.method_51448().popMatrix();
    }

    /** SOUL logo at {@code size} screen px, picking the registered size (256, 112 or 48)
     *  by the physical pixel size. Falls back to the raw 256 logo before
     *  SoulTextures registers. */
    public static void logo(class_332 g, float cx, float cy, float size, int color) {
        // Before registration only the raw resource logo exists, so that one is used at every
        // size.
        if (!SoulTextures.ready) { logo(g, LOGO, 256, cx, cy, size, color); return; }
        float px = size * pixelScale(g);
        // The copy is picked by the on-screen size in physical pixels, so a small logo samples a
        // downsized image and not the 256 master.
        if (px <= 48f) logo(g, SoulTextures.LOGO_48, 48, cx, cy, size, color);
        else if (px <= 112f) logo(g, SoulTextures.LOGO_112, 112, cx, cy, size, color);
        else logo(g, SoulTextures.LOGO, 256, cx, cy, size, color);
    }

    /**
     * SOUL emblem at {@code size} screen px, tinted with {@code color}. Picks the
     * registered size (256 or 64) by the physical pixel size. Falls back to the
     * logo before SoulTextures registers.
     */
    public static void emblem(class_332 g, float cx, float cy, float size, int color) {
        if (!SoulTextures.ready) { logo(g, cx, cy, size, color); return; }
        float px = size * pixelScale(g);
        // The UV extent has to match the chosen texture's resolution so the whole image maps onto
        // the quad.
        logo(g, SoulTextures.emblemFor(px), SoulTextures.emblemSize(px), cx, cy, size, color);
    }

    /**
     * One wordmark letter ({@code index} 0..3 for S,O,U,L). {@code h} is the glyph
     * height; the cell is {@code h*128/90} wide — the atlas is 512x256 with each
     * letter a fixed 128x90 cell, so callers can place the four independently and
     * tint/fade with {@code color}. No-op before SoulTextures registers.
     */
    public static void wordmarkLetter(class_332 g, int index, float x, float y, float h, int color) {
        if (!SoulTextures.ready) return;
        float s = h / 90f;
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(s, s);
        // The u offset selects the letter cell. The region is 128x90 out of the 512x256 atlas.
        g.method_25293(class_10799.field_56883, SoulTextures.WORDMARK, 0, 0, index * 128f, 0f,
                128, 90, 128, 90, 512, 256, color);
        g.method_51448().popMatrix();
    }

    /** The full SOUL wordmark, horizontally centered on cx with top at y and glyph
     *  height {@code h}. */
    public static void wordmark(class_332 g, float cx, float y, float h, int color) {
        float cell = h * 128f / 90f;
        // Cells start two widths left of cx, so the four letters span [cx-2cell, cx+2cell].
        for (int i = 0; i < 4; i++) wordmarkLetter(g, i, cx + (i - 2) * cell, y, h, color);
    }

    /**
     * Subtitle strip of the wordmark atlas (512x30 starting at row 184),
     * horizontally centered on cx with top at y and height {@code h}.
     * No-op before SoulTextures registers.
     */
    public static void tagline(class_332 g, float cx, float y, float h, int color) {
        if (!SoulTextures.ready) return;
        float s = h / 30f;
        g.method_51448().pushMatrix();
        // The draw is placed at atlas row 184, so the origin is shifted up by 184*s to put the
        // strip top at y, and left by half of 512 scaled to center it.
        g.method_51448().translate(cx - 256f * s, y - 184f * s);
        g.method_51448().scale(s, s);
        g.method_25293(class_10799.field_56883, SoulTextures.WORDMARK, 0, 184, 0f, 184f,
                512, 30, 512, 30, 512, 256, color);
        g.method_51448().popMatrix();
    }

    /** Pill toggle; t in [0,1] is the knob position (animate toward on/off). */
    public static void toggle(class_332 g, float x, float y, float t, float alpha) {
        float w = 20, h = 11;
        roundRect(g, x, y, x + w, y + h, h / 2, alpha(lerpColor(OFF, ACCENT, t), alpha));
        // The knob travels w-h units. It is inset 1.5 on each side and is h-3 across.
        float kx = x + 1.5f + (w - h) * t;
        // White (-1) to ON_ACCENT only when the accent is exactly opaque white; otherwise t is
        // zeroed and the knob stays white.
        int knob = lerpColor(-1, ON_ACCENT, t * (ACCENT == 0xFFFFFFFF ? 1f : 0f)); // ON_ACCENT knob when the accent is white
        roundRect(g, kx, y + 1.5f, kx + h - 3, y + h - 1.5f, (h - 3) / 2, alpha(knob, alpha));
    }
}
