package com.cynevel.client.module.modules;

import com.cynevel.client.module.CpsTracker;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the movement keys, jump and both mouse buttons as tiles that light up while held.
 *
 * <p>The keys are read from the game's key mappings, so rebound keys show their own names and the
 * tiles work the same in the HUD editor with no player.
 */
public class KeystrokesModule extends HudModule {

    /** Tile size and the gap between tiles. */
    private static final int KEY = 22, GAP = 2;
    /**
     * These are indices into both the keys array built in draw() and lit, so their order must
     * match that array.
     */
    private static final int FORWARD = 0, LEFT = 1, BACK = 2, RIGHT = 3, JUMP = 4, ATTACK = 5, USE = 6;

    private final Setting.Bool mouse = setting(new Setting.Bool("mouse", "Mouse buttons", true));
    private final Setting.Bool cps = setting(new Setting.Bool("cps", "Clicks per second", true))
            .visibleWhen(mouse::on);
    private final Setting.Bool jump = setting(new Setting.Bool("jump", "Jump bar", true));

    /** How lit each tile is, 0..1, easing toward its held state. */
    private final float[] lit = new float[7];
    /**
     * This starts at construction, so the first draw still gets a small dt, and the cap holds it
     * to 0.1 s.
     */
    private long last = System.nanoTime();

    public KeystrokesModule() {
        super("keystrokes", "Keystrokes", "Shows your movement keys and clicks.", false, 100, 4);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        class_315 o = class_310.method_1551().field_1690;
        class_304[] keys = {o.field_1894, o.field_1913, o.field_1881, o.field_1849, o.field_1903, o.field_1886, o.field_1904};

        long now = System.nanoTime();
        // Capped so the first frame or one after a pause does not jump.
        float dt = Math.min(0.1f, (now - last) / 1e9f);
        last = now;
        // Lights instantly on press and fades out over about a tenth of a second on release.
        float fade = 1f - (float) Math.exp(-30f * dt);
        for (int i = 0; i < keys.length; i++) {
            lit[i] = keys[i].method_1434() ? 1f : lit[i] + (0f - lit[i]) * fade;
            // The decay never reaches zero by itself, so the small remainder is dropped. Otherwise
            // tile() would keep drawing a near-invisible accent fill.
            if (lit[i] < 0.01f) lit[i] = 0f;
        }

        int w = 3 * KEY + 2 * GAP;
        int step = KEY + GAP;
        tile(g, step, 0, KEY, KEY, name(keys[FORWARD]), null, lit[FORWARD]);
        tile(g, 0, step, KEY, KEY, name(keys[LEFT]), null, lit[LEFT]);
        tile(g, step, step, KEY, KEY, name(keys[BACK]), null, lit[BACK]);
        tile(g, 2 * step, step, KEY, KEY, name(keys[RIGHT]), null, lit[RIGHT]);
        int y = 2 * step;

        if (mouse.on()) {
            // Two tiles share the row; with the click rate shown they are taller for a second line.
            int half = (w - GAP) / 2;
            int h = cps.on() ? KEY + 6 : KEY;
            tile(g, 0, y, half, h, "LMB", cps.on() ? CpsTracker.left() + " CPS" : null, lit[ATTACK]);
            tile(g, half + GAP, y, w - half - GAP, h, "RMB", cps.on() ? CpsTracker.right() + " CPS" : null, lit[USE]);
            y += h + GAP;
        }

        if (jump.on()) {
            int h = 12;
            tile(g, 0, y, w, h, "", null, lit[JUMP]);
            // A short bar stands for the space bar instead of a label.
            int bar = w * 2 / 5;
            int color = Render.lerpColor(textColor.color(), Render.ON_ACCENT, lit[JUMP]);
            g.method_25294((w - bar) / 2, y + h / 2 - 1, (w + bar) / 2, y + h / 2, color);
            y += h + GAP;
        }

        width = w;
        // The gap added after the last row is dropped. With both optional rows off, y = 48 and the
        // height is 46, exactly two rows of keys.
        height = y - GAP;
    }

    /** One key: the panel, the accent fill by how lit it is, and its centred label lines. */
    private void tile(class_332 g, int x, int y, int w, int h, String label, String sub, float t) {
        panel(g, x, y, x + w, y + h, 4);
        if (t > 0f) Render.roundRect(g, x, y, x + w, y + h, RADIUS, Render.alpha(accentColor.color(), t));
        int color = Render.lerpColor(textColor.color(), Render.ON_ACCENT, t);
        // Only the jump tile has an empty label; it gets its bar from draw() instead of text.
        if (label.isEmpty()) return;
        label = Text.fit(label, w - 4, true);
        if (sub == null) {
            Text.drawBold(g, label, x + (w - Text.widthBold(label)) / 2, y + (h - 8) / 2, color, shadow.on());
        } else {
            // The taller tile holds the label at y + 4 and the click rate at y + 15, inside KEY +
            // 6 = 28 pixels.
            Text.drawBold(g, label, x + (w - Text.widthBold(label)) / 2, y + 4, color, shadow.on());
            int subColor = Render.alpha(color, 0.75f);
            Text.draw(g, sub, x + (w - Text.width(sub)) / 2, y + 15, subColor, shadow.on());
        }
    }

    /** The bound key's short name, e.g. "W", or what a rebound key shows. */
    private static String name(class_304 key) {
        String s = key.method_16007().getString();
        // A key with no printable name shows "?", so no tile is ever blank.
        return s.isEmpty() ? "?" : s;
    }
}
