/*
 * Builds label/value rows for X, Y and Z, plus facing and biome when enabled. It draws them in a
 * panel either on one line or as a stacked column, and sets width and height from the measured
 * text. With no player, fixed sample values fill the rows so the layout can still be seen and
 * sized.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * Shows the player's position, facing and biome.
 */
public class CoordinatesModule extends HudModule {

    private final Setting.Bool facing = setting(new Setting.Bool("facing", "Show facing", true));
    private final Setting.Bool biome = setting(new Setting.Bool("biome", "Show biome", false));
    private final Setting.Bool horizontal = setting(new Setting.Bool("horizontal", "Single line", false));
    private final Setting.Bool decimals = setting(new Setting.Bool("decimals", "Decimal precision", false));

    public CoordinatesModule() {
        super("coords", "Coordinates", "Shows your XYZ.", true, 4, 84);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        class_746 p = class_310.method_1551().field_1724;
        List<String[]> rows = new ArrayList<>();
        // The placeholder rows follow the same facing and biome settings, so the panel takes the
        // same shape it will have in game.
        if (p == null) {
            rows.add(new String[]{"X", "0"});
            rows.add(new String[]{"Y", "64"});
            rows.add(new String[]{"Z", "0"});
            if (facing.on()) rows.add(new String[]{"F", "North"});
            if (biome.on()) rows.add(new String[]{"B", "Plains"});
        } else {
            rows.add(new String[]{"X", num(p.method_23317())});
            rows.add(new String[]{"Y", num(p.method_23318())});
            rows.add(new String[]{"Z", num(p.method_23321())});
            if (facing.on()) rows.add(new String[]{"F", cap(p.method_5735().method_10151())});
            if (biome.on()) rows.add(new String[]{"B", biomeName(p)});
        }
        if (horizontal.on()) {
            // One compact line: "X 0   Y 64   Z 0   F North"
            int w = 6;
            // Each row costs the bold label width, a 3-pixel gap, the value width and 8 pixels of
            // spacing, on top of 6 pixels of left padding. The minus 2 trims the last row's
            // spacing down to a 6-pixel right margin.
            for (String[] r : rows) w += Text.widthBold(r[0]) + 3 + Text.width(r[1]) + 8;
            width = w - 2;
            height = 16;
            panel(g, 0, 0, width, height, 5);
            int x = 6;
            for (String[] r : rows) {
                Text.drawBold(g, r[0], x, 4, accentColor.color(), shadow.on());
                x += Text.widthBold(r[0]) + 3;
                Text.draw(g, r[1], x, 4, textColor.color(), shadow.on());
                x += Text.width(r[1]) + 8;
            }
            return;
        }
        int w = 0;
        // The column is as wide as the widest label, gap and value, plus 6 pixels on each side.
        // The height is 11 pixels per row plus 6, so three rows give 39.
        for (String[] r : rows) w = Math.max(w, Text.widthBold(r[0]) + 4 + Text.width(r[1]));
        width = w + 12;
        height = rows.size() * 11 + 6;
        panel(g, 0, 0, width, height, 5);
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            Text.drawBold(g, r[0], 6, 4 + i * 11, accentColor.color(), shadow.on());
            // Each value starts right after its own row's label, so values do not line up when
            // label widths differ.
            Text.draw(g, r[1], 6 + Text.widthBold(r[0]) + 4, 4 + i * 11, textColor.color(), shadow.on());
        }
    }

    private String num(double v) {
        // Whole-number mode floors rather than truncates, so -0.5 shows as -1, not 0. Decimal mode
        // uses Locale.ROOT, so the separator is always a dot.
        return decimals.on() ? String.format(Locale.ROOT, "%.1f", v) : String.valueOf((int) Math.floor(v));
    }

    private static String biomeName(class_746 p) {
        // Takes the key found at the player's block position and turns underscores into spaces,
        // then capitalises the first letter: "dark_forest" becomes "Dark forest". When no key is
        // present the value is "?".
        return p.method_73183().method_23753(p.method_24515()).method_40230()
                .map(k -> cap(k.method_29177().method_12832().replace('_', ' ')))
                .orElse("?");
    }

    private static String cap(String s) {
        // Only the first character changes. An empty string is returned as it is, so charAt is
        // never called on it.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
