/*
 * Draws the local player's active effects, one 20 px row each, with icon, optional name and time
 * left, longest first. showing is false when there are no effects, and renderAt then skips drawing
 * entirely; in the editor, sample effects stand in so the panel can be placed. hidesVanilla lets
 * other code ask whether the vanilla icon column should be suppressed. label and time format the
 * level and duration for each row.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_6880;
import net.minecraft.class_746;

/** Active potion effects, with their icon and time left. */
public class PotionEffectsModule extends HudModule {
    private static final String[] ROMAN = {"", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    private final Setting.Bool names = setting(new Setting.Bool("names", "Effect names", true));
    private final Setting.Bool hideVanilla = setting(new Setting.Bool("hide_vanilla", "Hide vanilla icons", true))
            .hint("The ones in the top right.");
    private final Setting.Bool blink = setting(new Setting.Bool("blink", "Blink when ending", true));

    public PotionEffectsModule() {
        super("potions", "Potion Effects", "Shows your active effects.", true, 4, 180);
    }

    /** Is the vanilla icon column supposed to be hidden? */
    public static boolean hidesVanilla() {
        PotionEffectsModule m = ModuleManager.get(PotionEffectsModule.class);
        return m != null && m.isEnabled() && m.hideVanilla.on();
    }

    @Override
    public boolean showing(boolean editor) {
        class_746 player = class_310.method_1551().field_1724;
        // && binds tighter than ||, so this reads editor || (player present && has effects).
        return editor || player != null && !player.method_6026().isEmpty();
    }

    @Override
    public void renderAt(class_332 g, boolean editor) {
        if (!showing(editor)) return; // nothing to show
        super.renderAt(g, editor);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        class_746 player = class_310.method_1551().field_1724;
        // Copied, so sorting and adding samples never touch the player's own collection.
        List<class_1293> list = new ArrayList<>(player != null
                ? player.method_6026() : List.of());
        if (list.isEmpty() && editor) { // sample effects so it can be arranged
            // Durations are ticks: 1900 shows 1:35, 160 blinks as ending, and amplifier 1 shows
            // II.
            list.add(new class_1293(class_1294.field_5904, 1900, 1));
            list.add(new class_1293(class_1294.field_5910, 160, 0));
            list.add(new class_1293(class_1294.field_5918, 6000, 0));
        }
        // Longest remaining time first; infinite effects count as the longest
        list.sort((a, b) -> Integer.compare(b.method_48559() ? Integer.MAX_VALUE : b.method_5584(),
                a.method_48559() ? Integer.MAX_VALUE : a.method_5584()));

        int rowH = 20;
        // Widest name or time text plus 26 px for the icon column and 8 px right padding, never
        // below 40.
        int w = 40;
        for (class_1293 e : list)
            w = Math.max(w, 26 + Math.max(names.on() ? Text.widthBold(label(e)) : 0,
                    Text.width(time(e))) + 8);
        width = w;
        // 20 px per row plus 4: three rows give 64.
        height = list.size() * rowH + 4;

        panel(g, 0, 0, width, height, 6);
        int y = 2;
        long ms = System.currentTimeMillis();
        for (class_1293 e : list) {
            // Under 200 ticks, or 10 seconds, counts as ending; infinite effects never blink.
            boolean ending = !e.method_48559() && e.method_5584() < 200;
            // ms / 250 flips parity every 250 ms, so an ending row alternates between 45% and full
            // opacity twice a second.
            float alpha = blink.on() && ending && (ms / 250) % 2 == 0 ? 0.45f : 1f;
            // The sprited effect icon.
            class_6880<class_1291> effect = e.method_5579();
            // The icon is drawn at 18 × 18 px with the same alpha as the row's text.
            g.method_52707(class_10799.field_56883,
                    class_329.method_71644(effect),
                    4, y + 1, 18, 18, Render.alpha(0xFFFFFFFF, alpha));
            // Effect color, brightened for the time text so dark effects stay readable.
            int c = 0xFF000000 | effect.comp_349().method_5556();
            // With names the row holds two lines, name then time; without, the time alone sits
            // lower at y + 6.
            if (names.on()) {
                Text.drawBold(g, label(e), 26, y + 2, Render.alpha(textColor.color(), alpha), shadow.on());
                Text.draw(g, time(e), 26, y + 11,
                        Render.alpha(Render.lerpColor(c, 0xFFFFFFFF, 0.35f), alpha), shadow.on());
            } else {
                Text.drawBold(g, time(e), 26, y + 6,
                        Render.alpha(textColor.color(), alpha), shadow.on());
            }
            y += rowH;
        }
    }

    private static String label(class_1293 e) {
        int amp = e.method_5578();
        // Amplifiers 1 to 9 use the table; 10 and above print amp + 1 as digits, so 14 shows 15; 0
        // and negatives get no suffix.
        String lvl = amp > 0 && amp < ROMAN.length ? " " + ROMAN[amp] : amp >= ROMAN.length ? " " + (amp + 1) : "";
        return e.method_5579().comp_349().method_5560().getString() + lvl;
    }

    private static String time(class_1293 e) {
        // Infinite effects show the infinity sign.
        if (e.method_48559()) return "\u221E";
        // Ticks divided by 20 give seconds: 1900 ticks is 95 s, shown as 1:35; 80000 ticks is 4000
        // s, shown as 1h 6m.
        int s = e.method_5584() / 20;
        return s >= 3600 ? (s / 3600) + "h " + (s / 60 % 60) + "m"
                : (s / 60) + ":" + String.format("%02d", s % 60);
    }
}
