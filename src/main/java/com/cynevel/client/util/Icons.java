package com.cynevel.client.util;

import com.cynevel.client.SoulClient;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2f;

/// Monochrome symbols drawn from the glyphs of an icon font and tinted with
/// the text color. Each glyph is drawn with a font baked at an integer pixel
/// size and then placed through the normal matrix stack.
public final class Icons {
    private Icons() {}

    /// Reference icon size in GUI units.
    private static final float EM = 10f;
    /// Largest baked font size.
    private static final int MAX = 8;

    /// One font per integer size (index 0 unused).
    private static final class_11719[] FONTS = new class_11719[MAX + 1];
    static {
        // Fonts icons_1 to icons_8, one per baked pixel size.
        for (int size = 1; size <= MAX; size++)
            FONTS[size] = new class_11719.class_11721(SoulClient.id("icons_" + size));
    }

    public enum Icon {
        // Category icons.
        HUD         (0xE1C1),
        PVP         (0xE2B4),
        VISUAL      (0xE0BE),
        WORLD       (0xE0EB),
        PERFORMANCE (0xE1B4),
        UTILITY     (0xE1B1),
        // Interface.
        SEARCH      (0xE155),
        TEXTURES    (0xE104),
        PRESETS     (0xE064),
        THEME       (0xE1DD),
        EDIT        (0xE125),
        CLOSE       (0xE1B2),
        BACK        (0xE072),
        MODULES     (0xE105),
        POWER       (0xE144),
        SETTINGS    (0xE29A),
        CHECK       (0xE070),
        RESET       (0xE14C),
        GHOST       (0xE20E),
        MOON        (0xE122),
        COSMETICS   (0xE1CA);

        public final int code;
        Icon(int code) { this.code = code; }
    }

    /// The icon for a category.
    public static Icon of(com.cynevel.client.module.Module.Category c) {
        return switch (c) {
            case HUD -> Icon.HUD;
            case PVP -> Icon.PVP;
            case VISUAL -> Icon.VISUAL;
            case WORLD -> Icon.WORLD;
            case PERFORMANCE -> Icon.PERFORMANCE;
            case UTILITY -> Icon.UTILITY;
        };
    }

    /// Draw an icon of size `s` GUI units centered at (`cx`, `cy`).
    public static void draw(class_332 g, Icon icon, float cx, float cy, float s, int color) {
        glyph(g, icon.code, cx, cy, s, color);
    }

    public static void glyph(class_332 g, int code, float cx, float cy, float s, int color) {
        // Alpha below 4 of 255 counts as invisible.
        if ((color >>> 24 & 0xFF) < 4) return; // invisible alpha — nothing to draw

        // Pick the integer font size nearest to the icon's size in screen pixels.
        float base = Render.pixelScale(g);
        // For example, a pixel scale of 3 and s of 16 give round(4.8) = 5. The result is clamped
        // to 1..8, so larger icons use font 8 scaled up.
        int fontSize = Math.max(1, Math.min(MAX, Math.round(base * s / EM)));

        // With fontSize = 5 and base = 3, k is about 1.67. One font pixel then covers one screen pixel.
        float k = fontSize / base; // bake exactly one font-pixel per screen-pixel
        g.method_51448().pushMatrix();
        g.method_51448().translate(cx, cy);
        g.method_51448().scale(k, k);
        // One styled literal per code and baked size, reused across frames.
        class_2561 c = CACHE.computeIfAbsent(code, ignored -> new class_2561[FONTS.length])[fontSize];
        if (c == null) {
            c = class_2561.method_43470(new String(Character.toChars(code)))
                .method_27694(st -> st.method_27704(FONTS[fontSize]));
            CACHE.get(code)[fontSize] = c;
        }
        class_327 font = class_310.method_1551().field_1772;
        float x = -font.method_27525(c) / 2f;
        float y = -1.5f;

        // Snap the glyph's origin to a whole screen pixel, applying the
        // correction in the icon's own (scaled) space.
        Matrix3x2f m = g.method_51448();
        float gs = class_310.method_1551().method_22683().method_4495();
        // This is where the local origin lands in GUI units after the current matrix.
        float ox = m.m00() * x + m.m10() * y + m.m20();
        float oy = m.m01() * x + m.m11() * y + m.m21();
        // The origin is rounded to a whole screen pixel (gs is the GUI scale) and divided by the
        // matrix scale to get local units. Only m00 and m11 are used, which assumes no rotation or
        // shear.
        x += (Math.round(ox * gs) / gs - ox) / m.m00();
        y += (Math.round(oy * gs) / gs - oy) / m.m11();

        g.method_51448().translate(x, y);
        g.method_51439(font, c, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    /// One literal per baked size (index 0 unused).
    private static final Map<Integer, class_2561[]> CACHE = new HashMap<>();
}
