/*
 * Tracks totem pops per player UUID as onPop is called, and exposes the counts for name tags
 * (tagFor, decorate), optional chat alerts and a HUD list of the six most recent poppers. Three
 * maps share the UUID keys: pops holds the counts, names holds the last seen profile name, and
 * lastPop holds the time used for ordering. tick clears all three when field_1687 is null; with
 * reset on death, it also drops players for whom method_29504 is true. colorFor turns a count into
 * the color shared by chat, tags and the list.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10725;
import net.minecraft.class_11723;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Counts how many totems each player has popped, shows the number
 * on their name tag, in chat, and on a HUD list.
 */
public class TotemPopCounterModule extends HudModule {

    /**
     * The sprite drawn inline by the "Icon + number" format.
     */
    private static final class_2960 TOTEM_SPRITE = class_2960.method_60656("item/totem_of_undying");

    private final Setting.Mode position = setting(new Setting.Mode("position", "On name tag",
            "Right of name", "Right of name", "Left of name", "Above name", "Below name", "Off"));
    private final Setting.Mode format = setting(new Setting.Mode("format", "Format",
            "Icon + number", "Icon + number", "-number", "number pops", "[number]"));
    private final Setting.Color color = setting(new Setting.Color("color", "Count color", 0xFFFFD24A, false));
    private final Setting.Bool heat = setting(new Setting.Bool("heat", "Color by count", true))
            .hint("Gold → orange → red as pops add up.");

    private final Setting.Bool resetOnDeath = setting(new Setting.Bool("reset_death", "Reset on death", true));
    private final Setting.Bool chat = setting(new Setting.Bool("chat", "Chat alerts", false))
            .hint("Only you see these.");
    private final Setting.Bool hudList = setting(new Setting.Bool("hud_list", "HUD list", true));
    private final Setting.Bool countSelf = setting(new Setting.Bool("self", "Include yourself", true));

    /**
     * A player has an entry only after a pop; popsOf returns 0 for missing keys, which makes
     * tagFor return null.
     */
    private final Map<UUID, Integer> pops = new HashMap<>();
    private final Map<UUID, String> names = new LinkedHashMap<>();
    /**
     * Wall-clock milliseconds of each player's latest pop, used only to sort the HUD list newest
     * first.
     */
    private final Map<UUID, Long> lastPop = new HashMap<>();

    public TotemPopCounterModule() {
        super("popcounter", "Totem Pop Counter",
                "Counts how many totems people pop.", Category.PVP, false, 4, 300);
    }

    /** The currently active instance, if the module is enabled. */
    public static TotemPopCounterModule active() {
        TotemPopCounterModule m = ModuleManager.get(TotemPopCounterModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    /** A totem was popped: update the count and post a chat alert if enabled. */
    public void onPop(class_1657 player) {
        UUID id = player.method_5667();
        // merge inserts 1 on the first pop and adds 1 after that, so n is the new total including
        // this pop.
        int n = pops.merge(id, 1, Integer::sum);
        names.put(id, player.method_7334().name());
        lastPop.put(id, System.currentTimeMillis());

        class_310 mc = class_310.method_1551();
        // With countSelf off, your own pops send no alert, but they are still counted.
        if (chat.on() && (player != mc.field_1724 || countSelf.on())) {
            // The name is white, the text grey, and the count takes colorFor(n) with its alpha
            // masked off, because the style color takes RGB only.
            class_5250 msg = class_2561.method_43470(player.method_7334().name())
                    .method_27694(s -> s.method_27703(class_5251.method_27717(0xFFFFFF)))
                    .method_10852(class_2561.method_43470(" popped a totem ")
                            .method_27694(s -> s.method_27703(class_5251.method_27717(0xAAA4B8))))
                    .method_10852(class_2561.method_43470("(" + n + ")")
                            .method_27694(s -> s.method_27703(class_5251.method_27717(colorFor(n) & 0xFFFFFF))));
            // Adds a purple "SOUL " prefix and appends the line to the client chat through
            // method_1812.
            mc.field_1705.method_1743().method_1812(class_2561.method_43470("")
                    .method_10852(class_2561.method_43470("SOUL ")
                            .method_27694(s -> s.method_27703(class_5251.method_27717(0xA970FF))))
                    .method_10852(msg));
        }
    }

    /** How many times this player has popped a totem. */
    public int popsOf(UUID id) {
        return pops.getOrDefault(id, 0);
    }

    @Override
    public void tick(class_310 mc) {
        if (mc.field_1687 == null) {
            pops.clear();
            names.clear();
            lastPop.clear();
            return;
        }
        // With reset off, counts persist until field_1687 becomes null.
        if (!resetOnDeath.on()) return;
        for (class_1657 p : mc.field_1687.method_18456()) {
            // remove returns null for players who were never counted, so the other two maps are
            // only touched for tracked players.
            if (p.method_29504() && pops.remove(p.method_5667()) != null) {
                lastPop.remove(p.method_5667());
                names.remove(p.method_5667());
            }
        }
    }

    private int colorFor(int n) {
        if (!heat.on()) return color.color();
        // Ramps from the count color at 1 pop to 0xFFFF4A4A at 7 pops and stays there; 4 pops
        // gives t = 0.5, halfway between.
        float t = Math.min(1f, (n - 1) / 6f);
        return Render.lerpColor(color.color(), 0xFFFF4A4A, t);
    }

    /** The extra tag line for this player, or null if off. */
    public class_2561 tagFor(class_1657 player) {
        int n = popsOf(player.method_5667());
        // No tag for players with no pops, or when position is Off; decorate then returns null.
        if (n <= 0 || position.is("Off")) return null;
        int rgb = colorFor(n) & 0xFFFFFF;
        class_5250 out = class_2561.method_43473();
        // Any format value not matched here falls through to the bracket form, as "[number]"
        // itself does.
        switch (format.get()) {
            // An inline sprite component followed directly by the colored number, with no space
            // between them.
            case "Icon + number" -> out
                    .method_10852(class_2561.method_74062(new class_11723(class_10725.field_64477, TOTEM_SPRITE)))
                    .method_10852(class_2561.method_43470(String.valueOf(n))
                            .method_27694(s -> s.method_27703(class_5251.method_27717(rgb))));
            case "-number" -> out.method_10852(class_2561.method_43470("-" + n)
                    .method_27694(s -> s.method_27703(class_5251.method_27717(rgb))));
            case "number pops" -> out.method_10852(class_2561.method_43470(n + (n == 1 ? " pop" : " pops"))
                    .method_27694(s -> s.method_27703(class_5251.method_27717(rgb))));
            default -> out.method_10852(class_2561.method_43470("[" + n + "]")
                    .method_27694(s -> s.method_27703(class_5251.method_27717(rgb))));
        }
        return out;
    }

    /**
     * Places the pop tag around the display name and score line,
     * according to the chosen position. Returns null when there is no
     * tag or no name, so the name tag stays as it is.
     */
    public class_2561[] decorate(class_2561 name, class_2561 score, class_1657 player) {
        class_2561 tag = tagFor(player);
        if (tag == null || name == null) return null;
        // Returns {name slot, score slot}: Above puts the tag first and joins name and score on
        // the second line, and Below joins score and tag; a null score leaves just the name or the
        // tag. Right of name and any unmatched value use the default branch.
        return switch (position.get()) {
            case "Left of name" -> new class_2561[] {
                    class_2561.method_43473().method_10852(tag).method_27693(" ").method_10852(name), score};
            case "Below name" -> new class_2561[] {
                    name,
                    score == null ? tag
                            : class_2561.method_43473().method_10852(score).method_27693("  ").method_10852(tag)};
            case "Above name" -> new class_2561[] {
                    tag,
                    score == null ? name
                            : class_2561.method_43473().method_10852(name).method_27693("  ").method_10852(score)};
            default -> new class_2561[] {
                    class_2561.method_43473().method_10852(name).method_27693(" ").method_10852(tag), score};
        };
    }

    @Override
    public boolean showing(boolean editing) {
        // Always shown in the editor; otherwise only with hudList on and at least one count
        // stored.
        return editing || (hudList.on() && !pops.isEmpty());
    }

    @Override
    public void renderAt(class_332 ctx, boolean editing) {
        // Returning before the super call keeps the base class from drawing anything while hidden.
        if (!showing(editing)) return;
        super.renderAt(ctx, editing);
    }

    @Override
    public void draw(class_332 ctx, class_327 tr, boolean editor) {
        class_310 mc = class_310.method_1551();
        // collect rows, most recent pop first
        List<String[]> rows = new ArrayList<>();
        List<UUID> ids = new ArrayList<>(pops.keySet());
        // Sorts by lastPop in descending order; a missing time counts as 0 and sinks to the end.
        ids.sort((a, b) -> Long.compare(lastPop.getOrDefault(b, 0L), lastPop.getOrDefault(a, 0L)));
        for (UUID id : ids) {
            // Your own entry is skipped before the cap of six is checked, so it never takes a
            // slot.
            if (!countSelf.on() && mc.field_1724 != null && id.equals(mc.field_1724.method_5667())) continue;
            rows.add(new String[] {names.getOrDefault(id, "?"), String.valueOf(pops.get(id))});
            if (rows.size() >= 6) break;
        }
        // Sample rows appear only in the editor; outside it, rows can still be empty when the only
        // entry is yourself with countSelf off, and then "None yet" is drawn.
        if (rows.isEmpty() && editor) {
            rows.add(new String[] {"Ichigo", "3"});
            rows.add(new String[] {"Aizen", "1"});
        }

        int nameW = Text.widthBold("Totem pops");
        // The column is the widest name plus 26 for the gap to the count, but never narrower than
        // the title; a 40-pixel name gives 66.
        for (var row : rows) nameW = Math.max(nameW, Text.width(row[0]) + 26);
        width = nameW + 14;
        // 20 for the header plus 12 per row, with room for one more line when "None yet" is shown;
        // two rows give 44.
        height = 20 + rows.size() * 12 + (rows.isEmpty() ? 12 : 0);
        panel(ctx, 0, 0, width, height, 6);

        ctx.method_51427(new class_1799(class_1802.field_8288), 4, 1);
        Text.drawBold(ctx, "Totem pops", 22, 6, accentColor.color(), shadow.on());

        int y = 20;
        if (rows.isEmpty()) {
            Text.draw(ctx, "None yet", 7, y, Render.TEXT_DIM, shadow.on());
        }
        for (var row : rows) {
            // Names are cut to nameW - 24 so they stop short of the right-aligned count.
            Text.draw(ctx, Text.fit(row[0], nameW - 24, false), 7, y, textColor.color(), shadow.on());
            // The count is parsed back from its string so colorFor can pick its heat color.
            int n = Integer.parseInt(row[1]);
            Text.drawBold(ctx, row[1], width - 7 - Text.widthBold(row[1]), y, colorFor(n), shadow.on());
            y += 12;
        }
    }
}
