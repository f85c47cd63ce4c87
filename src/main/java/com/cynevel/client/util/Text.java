package com.cynevel.client.util;

import com.cynevel.client.module.modules.ClientSettingsModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

import org.joml.Matrix3x2f;

/**
 * Text drawn with Minecraft's own glyph renderer, styled with the client font
 * for the current sharpness and placed with its origin snapped to whole screen
 * pixels. Styled components and widths are cached.
 */
public final class Text {
    private static final int CACHE_LIMIT = 8192;

    private Text() {}

    private static final Map<String, class_2561> COMPONENTS = new HashMap<>();
    private static final Map<String, Integer> WIDTHS = new HashMap<>();
    private static Object cacheKey; // current client font

    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /** Drops cached styled components + widths when the client font changes
     *  or either cache grows past CACHE_LIMIT entries. */
    private static void validate() {
        Object key = ClientSettingsModule.clientFont(false, 1);
        // The key is compared by reference, so a new font object clears the cache even if it is
        // equal to the old one. Exceeding CACHE_LIMIT clears both maps completely rather than
        // evicting single entries.
        if (key != cacheKey || COMPONENTS.size() > CACHE_LIMIT || WIDTHS.size() > CACHE_LIMIT) {
            COMPONENTS.clear();
            WIDTHS.clear();
            cacheKey = key;
        }
    }

    private static int sharpness(class_332 g) {
        return ClientSettingsModule.sharpness(Render.pixelScale(g));
    }

    private static void put(class_332 g, class_2561 c, float x, float y, int color, boolean shadow) {
        begin(g, x, y);
        g.method_51439(font(), c, 0, 0, color, shadow);
        g.method_51448().popMatrix();
    }

    private static void put(class_332 g, class_5481 seq, float x, float y, int color) {
        begin(g, x, y);
        g.method_51430(font(), seq, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    /** Pushes a matrix translated to (x, y) with the glyph origin snapped to
     *  whole screen pixels in the matrix's real scale, then applies the crisp
     *  scale correction. The caller pops the matrix. */
    private static void begin(class_332 g, float x, float y) {
        Matrix3x2f m = g.method_51448();
        float gs = class_310.method_1551().method_22683().method_4495();
        // Represent the authored coordinate after the full affine transform.
        float ox = m.m00() * x + m.m10() * y + m.m20();
        float oy = m.m01() * x + m.m11() * y + m.m21();
        // This is the distance from the transformed origin to the nearest physical pixel. Example:
        // with gs = 2 and ox = 10.3, the nearest pixel is 10.5 and dx = 0.2.
        float dx = Math.round(ox * gs) / gs - ox;
        float dy = Math.round(oy * gs) / gs - oy;
        // Scales near zero are treated as 1 so the correction never divides by about zero. dx and
        // dy are in screen units, so they are divided by the scale to become local units.
        float sx = Math.abs(m.m00()) < 0.0001f ? 1f : m.m00();
        float sy = Math.abs(m.m11()) < 0.0001f ? 1f : m.m11();
        g.method_51448().pushMatrix();
        g.method_51448().translate(x + dx / sx, y + dy / sy);
        // Correct the scale so glyphs land on whole screen pixels.
        float fix = Render.crispScale(g, 1f);
        // The extra scale is skipped when the correction is within 1%.
        if (Math.abs(fix - 1f) > 0.01f) g.method_51448().scale(fix, fix);
    }

    /** Styles a string with the client font, sized for the current GUI scale. */
    public static class_2561 of(String s, boolean bold) {
        int size = ClientSettingsModule.sharpness(class_310.method_1551().method_22683().method_4495());
        return of(s, bold, size);
    }

    /** Same, with an explicit sharpness. Cached per (style, sharpness, text). */
    public static class_2561 of(String s, boolean bold, int size) {
        validate();
        // The key contains the weight, the sharpness and the text, so each size gets its own
        // styled copy. The "|" separates the size digits from text that starts with a digit.
        return COMPONENTS.computeIfAbsent((bold ? "b" : "r") + size + "|" + s, k -> {
            class_5250 c = class_2561.method_43470(s);
            class_11719 f = ClientSettingsModule.clientFont(bold, size);
            if (f == null) {
                // No client font: fall back to synthetic bold.
                return bold ? c.method_27694(st -> st.method_10982(true)) : c;
            }
            return c.method_27694(st -> st.method_27704(f));
        });
    }

    // Per-character spacing (tracking).
    public static void spaced(class_332 g, String s, float x, float y, float spacing, int color, boolean bold) {
        int size = sharpness(g);
        float cx = x;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            put(g, of(ch, bold, size), cx, y, color, false);
            // Each glyph is measured on its own, so kerning between characters is not applied.
            cx += (bold ? widthBold(ch) : width(ch)) + spacing;
        }
    }

    public static int spacedWidth(String s, float spacing, boolean bold) {
        float w = 0;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            // Spacing goes only between characters, never after the last one. Fractional spacing
            // is summed first and rounded once at the end.
            w += (bold ? widthBold(ch) : width(ch)) + (i < s.length() - 1 ? spacing : 0);
        }
        return Math.round(w);
    }

    public static int width(String s) {
        return measure(s, false);
    }

    public static int widthBold(String s) {
        return measure(s, true);
    }

    private static int measure(String s, boolean bold) {
        validate();
        // Cached per string and weight.
        return WIDTHS.computeIfAbsent((bold ? "b" : "r") + s,
                k -> font().method_27525(of(s, bold)));
    }

    public static void draw(class_332 g, String s, int x, int y, int color) {
        draw(g, s, x, y, color, false);
    }

    public static void draw(class_332 g, String s, int x, int y, int color, boolean shadow) {
        put(g, of(s, false, sharpness(g)), x, y, color, shadow);
    }

    public static void drawBold(class_332 g, String s, int x, int y, int color) {
        drawBold(g, s, x, y, color, false);
    }

    public static void drawBold(class_332 g, String s, int x, int y, int color, boolean shadow) {
        put(g, of(s, true, sharpness(g)), x, y, color, shadow);
    }

    public static void centered(class_332 g, String s, int cx, int y, int color) {
        draw(g, s, cx - width(s) / 2, y, color);
    }

    public static void centeredBold(class_332 g, String s, int cx, int y, int color) {
        drawBold(g, s, cx - widthBold(s) / 2, y, color);
    }

    /** Snaps a scale to a half-true-pixel grid, never below one true pixel. */
    public static float snapScale(class_332 g, float scale) {
        float base = Render.pixelScale(g);
        // Example: with base 2 and scale 0.7, 1.4 rounds to 1.5 true pixels, giving 0.75. Tiny
        // scales are clamped to one true pixel per unit.
        float px = Math.max(1f, Math.round(base * scale * 2f) / 2f);
        return px / base;
    }

    /** Scaled text snapped to the half-pixel grid. */
    public static void scaled(class_332 g, String s, float x, float y, float scale, int color, boolean bold) {
        scale = snapScale(g, scale);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        put(g, of(s, bold, sharpness(g)), 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    /** Truncates s (with a trailing ellipsis) so it fits within maxWidth px. */
    public static String fit(String s, int maxWidth, boolean bold) {
        // This handles the common case without a search. If nothing fits, lo ends at 0 and only
        // the ellipsis is returned.
        if ((bold ? widthBold(s) : width(s)) <= maxWidth) return s;
        String ell = "\u2026";
        int lo = 0, hi = s.length();
        // Binary search the longest prefix that fits with the ellipsis appended.
        while (lo < hi) {
            // Rounding up keeps the loop going: when lo = hi - 1, mid is hi, so each step narrows
            // the range.
            int mid = (lo + hi + 1) / 2;
            String candidate = s.substring(0, mid) + ell;
            if ((bold ? widthBold(candidate) : width(candidate)) <= maxWidth) lo = mid;
            else hi = mid - 1;
        }
        return s.substring(0, lo).stripTrailing() + ell;
    }

    public static List<class_5481> wrap(String s, int maxWidth) {
        return font().method_1728(of(s, false), maxWidth);
    }

    /** Word-wrapped, scaled text block. lineHeight is the spacing between
     *  wrapped lines in unscaled pixels. */
    public static void wrapped(class_332 g, String s, float x, float y, int maxWidth,
                               float scale, float lineHeight, int maxLines, int color) {
        scale = snapScale(g, scale);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        // maxWidth is in unscaled pixels; the split runs inside the scaled matrix.
        int unscaledWrap = Math.round(maxWidth / scale);
        List<class_5481> lines = font().method_1728(of(s, false, sharpness(g)), unscaledWrap);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            // lineHeight is divided by scale so the unscaled spacing stays fixed after the matrix
            // scales it back.
            put(g, lines.get(i), 0, i * lineHeight / scale, color);
        }
        g.method_51448().popMatrix();
    }
}
