/*
 * Decides which players get an outline and in what color. tick rebuilds a set of UUIDs from the
 * world's player list, skipping the local player, players for whom method_7325 is true, invisible
 * ones when that option is on, those out of range and those out of sight. The static shouldOutline
 * and colorFor read that set, so rendering never repeats the scan; it is only as fresh as the last
 * tick.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/** Outlines nearby players that are in line of sight. */
public class PlayerOutlineModule extends com.cynevel.client.module.Module {
    private final Setting.Mode colorMode = setting(new Setting.Mode("color_mode", "Color mode",
            "Custom", "Custom", "Team color", "Health"));
    private final Setting.Color color = setting(new Setting.Color("color", "Outline color", 0xFFFFFFFF, false)
            .theme(() -> Render.ACCENT))
            .visibleWhen(() -> colorMode.is("Custom"));
    private final Setting.Number range = setting(new Setting.Number("range", "Range", 48, 8, 128, 4)
            .suffix(" blocks"));
    private final Setting.Bool hideInvisible = setting(new Setting.Bool("hide_invisible",
            "Skip invisible players", true));

    private final Set<UUID> visible = new HashSet<>();

    public PlayerOutlineModule() {
        super("outline", "Player Outline", "Outlines players so they're easy to spot.",
                Category.VISUAL, false);
    }

    @Override
    public void tick(class_310 mc) {
        // Cleared first, so leaving the world also leaves the set empty.
        visible.clear();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        // method_5858's result is compared against the squared range, so no square root is taken:
        // range 48 gives 2304.
        double r2 = range.get().doubleValue() * range.get().doubleValue();
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724 || p.method_7325()) continue;
            if (hideInvisible.on() && p.method_5767()) continue;
            if (p.method_5858(mc.field_1724) > r2) continue;
            // Only outline players in line of sight.
            if (!mc.field_1724.method_6057(p)) continue;
            visible.add(p.method_5667());
        }
    }

    @Override
    protected void onDisable() {
        // Re-enabling then starts empty rather than from players seen before disabling.
        visible.clear();
    }

    /** True if this entity should be drawn with the outline. */
    public static boolean shouldOutline(class_1297 e) {
        PlayerOutlineModule m = ModuleManager.get(PlayerOutlineModule.class);
        return m != null && m.isEnabled() && e instanceof class_1657
                && m.visible.contains(e.method_5667());
    }

    /** Outline color for this entity. */
    public static int colorFor(class_1297 e) {
        PlayerOutlineModule m = ModuleManager.get(PlayerOutlineModule.class);
        // Anything not outlined gets opaque white.
        if (m == null || !shouldOutline(e)) return 0xFFFFFFFF;
        if (m.colorMode.is("Team color")) return 0xFFFFFFFF;
        if (m.colorMode.is("Health") && e instanceof class_1657 p) {
            // Health fraction clamped to 0..1, with the max health divided by at least 1; hue f /
            // 3 runs from 0 to one third, so half health gives hue 1/6.
            float f = Math.max(0, Math.min(1, p.method_6032() / Math.max(1, p.method_6063())));
            return Setting.Color.hsvToRgb(f / 3f, 0.75f, 1f); // red -> green
        }
        // Only the RGB bits of the custom color are returned; alpha is masked off.
        return m.color.color() & 0xFFFFFF;
    }
}
