/*
 * Keeps its own hue, saturation, value and alpha, seeded from the setting's base color, and
 * rebuilds the ARGB value from them on every edit. A click hit-tests the areas to pick a drag mode
 * or flip a toggle, then runs the drag step once so a press inside a strip takes effect at once.
 * Later drag calls reuse that mode until release clears it. Render and click each compute the same
 * layout offsets from PAD, SV_W, SV_H and the theme flag, so a change to one must be mirrored in
 * the other.
 */
package com.cynevel.client.gui;

import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import net.minecraft.class_332;

/**
 * Inline HSV color editor: SV square, hue strip, optional alpha strip,
 * quick-pick swatches, chroma toggle, and the theme toggle for themed colors.
 * Hit-tests and drags itself; callers forward mouse events, and every change
 * is written straight to the bound {@link com.cynevel.client.setting.Setting.Color}.
 */
public class ColorPicker {

    public static final int W = 168;
    private static final int PAD = 10;
    private static final int SV_W = 108;
    private static final int SV_H = 78;
    /**
     * Quick-pick ARGB colors drawn 16 px apart on one row; a click finds its index by dividing the
     * x offset by 16.
     */
    private static final int[] SWATCHES = {0xFFFFFFFF, 0xFFBDBDC2, 0xFF5A5A60, 0xFF000000,
            0xFF3DDC97, 0xFF9AD8FF, 0xFFE5383B, 0xFFFFC857, 0xFFB57CFF};

    public final Setting.Color target;
    public final int x;
    public final int y;

    /**
     * Hue, saturation and value are 0..1 fractions; drag caps hue at 0.999 so it stays below 1.
     */
    private float h;
    private float s;
    private float v;
    /**
     * Range 0..255, read from the top byte of the base color; apply ignores it when the setting
     * has no alpha channel.
     */
    private int alpha;
    private int dragging; // 0 none, 1 SV, 2 hue, 3 alpha

    public ColorPicker(Setting.Color target, int x, int y) {
        this.target = target;
        this.x = x;
        this.y = y;
        int c = target.base();
        float[] hsv = Setting.Color.rgbToHsv(c);
        this.h = hsv[0];
        this.s = hsv[1];
        this.v = hsv[2];
        this.alpha = (c >>> 24) & 0xFF;
    }

    public static int height(Setting.Color c) {
        // 10 + 78 + 10 + 52 gives 150 px, or 166 px when the setting can follow the theme and
        // needs the extra toggle row.
        return PAD + SV_H + PAD + 52 + (c.hasTheme() ? 16 : 0);
    }

    public int height() {
        return height(target);
    }

    public boolean contains(double mx, double my) {
        return mx >= x && my >= y && mx < x + W && my < y + height();
    }

    private int hueX() {
        // Hue strip begins 8 px right of the SV square, at x + 126; the alpha strip sits 18 px
        // further, at x + 144.
        return x + PAD + SV_W + 8;
    }

    private int alphaX() {
        return hueX() + 18;
    }

    private int rowY() {
        return y + PAD + SV_H + PAD;
    }

    // ---- Render ----

    public void render(class_332 g, float a) {
        int ht = height();
        Render.glow(g, x + W / 2f, y + ht / 2f + 6, 126, ht * 0.75f, Render.alpha(0xFF000000, 0.7f * a));
        Render.roundRectOutlined(g, x, y, x + W, y + ht, 10, Render.alpha(0xF5101012, a), Render.alpha(Render.STROKE_STRONG, a));

        // SV square
        int sx = x + PAD;
        int sy = y + PAD;
        // Each one-pixel column keeps the current hue, with saturation rising left to right (i /
        // 107), shaded from full value at the top to black at the bottom.
        for (int i = 0; i < SV_W; i++) {
            int top = 0xFF000000 | Setting.Color.hsvToRgb(h, i / (float) (SV_W - 1), 1f);
            g.method_25296(sx + i, sy, sx + i + 1, sy + SV_H, Render.alpha(top, a), Render.alpha(0xFF000000, a));
        }
        Render.roundRectStroke(g, sx, sy, sx + SV_W, sy + SV_H, 0, Render.alpha(0x30FFFFFF, a));
        // The knob maps s to 0..107 across and v to 77 down to 0, so v = 1 sits on the top edge;
        // drag inverts this mapping.
        float kx = sx + s * (SV_W - 1);
        float ky = sy + (1f - v) * (SV_H - 1);
        Render.ring(g, kx, ky, 4, 1.2f, Render.alpha(0xFFFFFFFF, a));
        Render.ring(g, kx, ky, 5, 0.6f, Render.alpha(0x80000000, a));

        // Hue strip (vertical)
        int hx = hueX();
        for (int i = 0; i < SV_H; i++) {
            int c = 0xFF000000 | Setting.Color.hsvToRgb(i / (float) (SV_H - 1), 1f, 1f);
            g.method_25294(hx, sy + i, hx + 10, sy + i + 1, Render.alpha(c, a));
        }
        float hy = sy + h * (SV_H - 1);
        Render.roundRectOutlined(g, hx - 1.5f, hy - 2, hx + 11.5f, hy + 2, 1.5f, 0, Render.alpha(0xFFFFFFFF, a));

        int py = rowY();
        int rgb = Setting.Color.hsvToRgb(h, s, v);

        // Alpha strip (vertical), next to the hue strip
        if (target.alpha) {
            int ax = alphaX();
            checker(g, ax, sy, ax + 10, sy + SV_H, a);
            // Shades the current RGB from opaque at the top to zero alpha at the bottom, over a
            // checkerboard so transparency shows.
            g.method_25296(ax, sy, ax + 10, sy + SV_H,
                    Render.alpha(0xFF000000 | rgb, a), Render.alpha(rgb, a));
            float ay = sy + (1f - alpha / 255f) * (SV_H - 1);
            Render.roundRectOutlined(g, ax - 1.5f, ay - 2, ax + 11.5f, ay + 2, 1.5f, 0, Render.alpha(0xFFFFFFFF, a));
        }

        // current color + readout
        checker(g, x + PAD, py, x + PAD + 20, py + 12, a);
        Render.roundRect(g, x + PAD, py, x + PAD + 20, py + 12, 3, Render.alpha(target.color(), a));
        Render.roundRectStroke(g, x + PAD, py, x + PAD + 20, py + 12, 3, Render.alpha(0x40FFFFFF, a));
        // Alpha 128 reads as round(128 / 2.55) = 50%.
        String hex = target.followsTheme() ? "Theme" : String.format("#%06X", rgb) + (target.alpha ? "  " + Math.round(alpha / 2.55f) + "%" : "");
        Text.draw(g, hex, x + PAD + 26, py + 2, Render.alpha(Render.TEXT, a));

        // Toggle rows
        int ty = py + 18;
        toggleRow(g, "Chroma (rainbow)", target.chroma(), ty, a);
        if (target.hasTheme()) toggleRow(g, "Use theme color", target.followsTheme(), ty + 16, a);

        // Swatches
        int wy = ty + (target.hasTheme() ? 34 : 18);
        for (int i = 0; i < SWATCHES.length; i++) {
            int wx = x + PAD + i * 16;
            Render.circle(g, wx + 6, wy + 6, 6, Render.alpha(SWATCHES[i], a));
            Render.ring(g, wx + 6, wy + 6, 6, 0.5f, Render.alpha(0x40FFFFFF, a));
        }
    }

    private void toggleRow(class_332 g, String label, boolean on, int ty, float a) {
        Text.draw(g, label, x + PAD, ty + 2, Render.alpha(Render.TEXT_DIM, a));
        Render.toggle(g, x + W - PAD - 20, ty, on ? 1f : 0f, a);
    }

    /**
     * Cells are 3 px and alternate by the parity of their column plus row index; Math.min clips
     * the last row and column to the bounds.
     */
    private static void checker(class_332 g, int x1, int y1, int x2, int y2, float a) {
        for (int yy = y1; yy < y2; yy += 3) {
            for (int xx = x1; xx < x2; xx += 3) {
                boolean dark = (((xx - x1) / 3) + ((yy - y1) / 3)) % 2 == 0;
                g.method_25294(xx, yy, Math.min(xx + 3, x2), Math.min(yy + 3, y2),
                        Render.alpha(dark ? 0xFF3A3A40 : 0xFF6A6A72, a));
            }
        }
    }


    public boolean click(double mx, double my) {
        // Any press inside the panel is consumed, even one that hits no control.
        if (!contains(mx, my)) return false;
        int sx = x + PAD, sy = y + PAD;
        int py = rowY();
        int ty = py + 18;
        int wy = ty + (target.hasTheme() ? 34 : 18);
        if (in(mx, my, sx, sy, sx + SV_W, sy + SV_H)) dragging = 1;
        else if (in(mx, my, hueX() - 2, sy, hueX() + 12, sy + SV_H)) dragging = 2;
        else if (target.alpha && in(mx, my, alphaX() - 2, sy, alphaX() + 12, sy + SV_H)) dragging = 3;
        else if (in(mx, my, x, ty - 2, x + W, ty + 13)) {
            target.setChroma(!target.chroma());
        } else if (target.hasTheme() && in(mx, my, x, ty + 14, x + W, ty + 29)) {
            target.setFollowTheme(!target.followsTheme());
            if (!target.followsTheme()) target.set(target.base());
        } else if (my >= wy && my < wy + 12) {
            // Example: a click 40 px right of the square's left edge gives index 2.
            int i = (int) ((mx - sx) / 16);
            if (i >= 0 && i < SWATCHES.length) {
                float[] hsv = Setting.Color.rgbToHsv(SWATCHES[i]);
                h = hsv[0]; s = hsv[1]; v = hsv[2];
                // Without an alpha channel a swatch resets alpha to opaque; with one, the current
                // alpha is kept.
                if (!target.alpha) alpha = 255;
                apply();
            }
        }
        // Toggles and swatches leave dragging as it was, so this call changes nothing unless a
        // drag mode is set.
        drag(mx, my);
        return true;
    }

    public void drag(double mx, double my) {
        int sx = x + PAD, sy = y + PAD;
        // One vertical fraction over 77 px serves all three modes: 38.5 px below the top gives
        // 0.5, setting v to 0.5 or alpha to round(127.5) = 128.
        float fy = clamp((float) (my - sy) / (SV_H - 1));
        switch (dragging) {
            case 1: s = clamp((float) (mx - sx) / (SV_W - 1)); v = 1f - fy; break;
            case 2: h = Math.min(0.999f, fy); break;
            case 3: alpha = Math.round((1f - fy) * 255); break;
            default: return;
        }
        apply();
    }

    public void release() {
        dragging = 0;
    }

    public boolean dragging() {
        return dragging != 0;
    }

    private void apply() {
        // The alpha byte shifted into bits 24 to 31 is ORed with the RGB from hsvToRgb.
        int a = target.alpha ? alpha : 255;
        target.pick((a << 24) | Setting.Color.hsvToRgb(h, s, v));
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    private static boolean in(double mx, double my, int x1, int y1, int x2, int y2) {
        // Half-open bounds: left and top edges hit, right and bottom edges do not.
        return mx >= x1 && my >= y1 && mx < x2 && my < y2;
    }
}
