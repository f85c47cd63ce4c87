/*
 * Paints the menu background as a vertical gradient from the top color to the bottom color, or
 * flat in the top color when gradient is off. The static draw returns whether it painted, which is
 * false when the module is missing or off. renderPreview paints a sky and grass scene, tints it
 * the same way and sets a mock inventory panel on top, so the colors can be judged against a
 * scene.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import net.minecraft.class_332;

/** Recolors the backdrop behind your menus. */
public class ScreenTintModule extends com.cynevel.client.module.Module {
    private final Setting.Color top = setting(
            new Setting.Color("top", "Color", 0x99000000, true))
            .hint("Set opacity to 0 for no tint.");
    private final Setting.Bool gradient = setting(new Setting.Bool("gradient", "Gradient", true));
    /**
     * The themed default keeps alpha 0xB8 and takes its RGB from a near-black moved 8% toward the
     * accent; by precedence it reads (0xB8 << 24) | (lerp & 0xFFFFFF).
     */
    private final Setting.Color bottom = setting(
            new Setting.Color("bottom", "Bottom color", 0xB8070708, true)
                    .theme(() -> 0xB8 << 24 | Render.lerpColor(0xFF070708, Render.ACCENT, 0.08f) & 0xFFFFFF))
            .visibleWhen(gradient::on);

    public ScreenTintModule() {
        super("screentint", "Screen Tint",
                "Change the background behind menus.", com.cynevel.client.module.Module.Category.VISUAL, true);
    }

    /** Draws the tint as the menu background, returning true when it did;
     *  returns false when the module is off. */
    public static boolean draw(class_332 g, int width, int height) {
        ScreenTintModule m = ModuleManager.get(ScreenTintModule.class);
        if (m == null || !m.isEnabled()) return false;
        int t = m.top.color();
        // Passing t for both ends gives a flat fill when gradient is off.
        g.method_25296(0, 0, width, height, t,
                m.gradient.on() ? m.bottom.color() : t);
        return true;
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    @Override
    public void renderPreview(class_332 g, int x, int y, int w, int h) {
        // A sky and grass backdrop, then the tint over it, then a little
        // mock menu on top.
        g.method_25296(x + 1, y + 1, x + w - 1, y + h / 2, 0xFF6FA8DC, 0xFF9BC8EE);
        // The lower half is solid green; the split at h / 2 meets the sky gradient above.
        g.method_25294(x + 1, y + h / 2, x + w - 1, y + h - 1, 0xFF4F8A3A);
        // Same tint logic as draw, so the preview matches the real background.
        int t = top.color();
        g.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, t,
                gradient.on() ? bottom.color() : t);
        // The mock panel is 70 px wide and centred, with h - 18 leaving 9 px above and below it.
        int pw = 70, ph = h - 18;
        Render.roundRectOutlined(g, x + w / 2 - pw / 2, y + 9,
                x + w / 2 + pw / 2, y + 9 + ph, 4, 0xFFC6C6C6, 0xFF555555);
        Text.centered(g, "Inventory", x + w / 2, y + 13, 0xFF404040);
    }
}
