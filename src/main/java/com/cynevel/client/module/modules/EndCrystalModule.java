package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

import net.minecraft.class_332;

/** Changes how the end crystal looks. */
public class EndCrystalModule extends com.cynevel.client.module.Module {
    private final Setting.Color coreColor = setting(new Setting.Color("core_color", "Core color", 0xFFFFFFFF, false))
            .hint("White = default.");
    private final Setting.Bool glowCore = setting(new Setting.Bool("glow_core", "Glowing core", false))
            .hint("Stays bright in the dark.");
    private final Setting.Color glassColor = setting(new Setting.Color("glass_color", "Glass color", 0xFFFFFFFF, false));
    private final Setting.Number opacity = setting(new Setting.Number("opacity", "Opacity", 100, 5, 100, 5).suffix("%"));
    private final Setting.Number coreOpacity = setting(new Setting.Number("core_opacity", "Core opacity", 100, 5, 100, 5).suffix("%"));
    private final Setting.Number spin = setting(new Setting.Number("spin", "Spin speed", 1.0, 0, 5, 0.05).suffix("x"))
            .hint("0 = no spin.");
    private final Setting.Number bounce = setting(new Setting.Number("bounce", "Bounce height", 1.0, 0, 2, 0.05).suffix("x"));
    private final Setting.Number size = setting(new Setting.Number("size", "Size", 1.0, 0.25, 2.0, 0.05).suffix("x"));
    private final Setting.Bool base = setting(new Setting.Bool("base", "Show bedrock base", true));

    public EndCrystalModule() {
        super("endcrystal", "End Crystal", "Change how end crystals look.", Category.PVP, false);
    }

    /** The module while it is on. */
    public static EndCrystalModule active() {
        EndCrystalModule m = ModuleManager.get(EndCrystalModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    /** The glass color with the opacity applied. */
    public int glassTint() {
        // Forces full alpha before Render.alpha is given opacity/100 as the factor: 50% gives 0.5.
        return Render.alpha(glassColor.color() | 0xFF000000, opacity.f() / 100f);
    }

    public int coreTint() {
        // The core factor is the product of both percentages: 50% and 50% give 0.25.
        return Render.alpha(coreColor.color() | 0xFF000000, opacity.f() / 100f * coreOpacity.f() / 100f);
    }

    public boolean translucent() {
        return opacity.f() < 100f || coreOpacity.f() < 100f;
    }

    public boolean glowCore() {
        return glowCore.on();
    }

    public float spin() {
        return spin.f();
    }

    public float size() {
        return size.f();
    }

    public boolean showBase() {
        return base.on();
    }

    /** Scales the bob offset around -1.4 by the bounce setting. */
    public float bob(float y) {
        // The value -1.4 stays fixed: bounce 0 flattens every y to -1.4, and y = 0 with bounce 2
        // gives 1.4.
        return -1.4f + (y + 1.4f) * bounce.f();
    }

    // ---- Preview --------------------------------------------------------

    @Override public boolean hasPreview() { return true; }
    @Override public int previewHeight() { return 74; }

    @Override
    public void renderPreview(class_332 g, int x, int y, int w, int h) {
        // Seconds since the start of the current hour, which keeps the float small enough to stay
        // precise.
        float t = (System.currentTimeMillis() % 3_600_000) / 1000f;
        float cx = x + w / 2f;
        // Bobs 3 px times the bounce setting, at four radians per second.
        float cy = y + h / 2f - 4 + (float) Math.sin(t * 4) * 3 * bounce.f();
        float s = 13 * size.f();
        // At spin 1 the squares turn 60° per second.
        float a = (float) Math.toRadians(t * 60 * spin.f());
        int glass = glassTint(), core = coreTint();

        // a glowing filled core inside two spinning outlines
        Render.glow(g, cx, cy, s * 2.2f, s * 2.2f, Render.alpha(core, 0.35f));
        // Filled core at 0.55 size turning 1.3 times as fast; then the glass outline, then a
        // larger outline turning the other way at 60% alpha.
        diamond(g, cx, cy, s * 0.55f, a * 1.3f, core, true);
        diamond(g, cx, cy, s, a, glass, false);
        diamond(g, cx, cy, s * 1.35f, -a * 0.8f, Render.alpha(glass, 0.6f), false);

        if (base.on()) Render.roundRect(g, cx - s, y + h - 14, cx + s, y + h - 8, 1.5f, 0xFF2A2A30);
    }

    /** A square turned by {@code angle}; filled, or as an outline. */
    private static void diamond(class_332 g, float cx, float cy, float r, float angle, int color, boolean filled) {
        float[] px = new float[4], py = new float[4];
        for (int i = 0; i < 4; i++) {
            // Corners lie 90° apart on a circle of radius r, so r is the square's half-diagonal.
            double k = angle + i * Math.PI / 2;
            px[i] = cx + (float) Math.cos(k) * r;
            py[i] = cy + (float) Math.sin(k) * r;
        }
        if (filled) {
            // Fills the square as two triangles sharing the diagonal from corner 0 to corner 2.
            Render.triangle(g, px[0], py[0], px[1], py[1], px[2], py[2], color);
            Render.triangle(g, px[0], py[0], px[2], py[2], px[3], py[3], color);
        } else {
            // Joins each corner to the next, wrapping from corner 3 back to 0.
            for (int i = 0; i < 4; i++)
                Render.line(g, px[i], py[i], px[(i + 1) % 4], py[(i + 1) % 4], 0.8f, color);
        }
    }
}
