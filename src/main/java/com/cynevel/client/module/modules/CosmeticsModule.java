/*
 * Stores the cosmetic choices; two of them are applied here. skinFor rebuilds a skin record with
 * the chosen cape texture, and tick spawns trail particles around the player on a timed interval.
 * The wings, halo and hat choices are only stored and exposed as public fields. The module is
 * hidden and forced on, and get looks it up through ModuleManager.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.cosmetic.Capes;
import com.cynevel.client.cosmetic.CosmeticModels;
import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_12079;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;
import net.minecraft.class_746;
import net.minecraft.class_8685;

/**
 * Cosmetics: pick a cape, wings, a halo, a hat and a trail.
 */
public class CosmeticsModule extends Module {

    /** Trail choices. All effects are client-side particles. */
    public static final String[] TRAILS = {"None", "Soul Flames", "Hearts", "Sparkles", "Notes",
            "Petals", "Enchant", "Snow", "Portal"};

    public final Setting.Mode cape = setting(
            new Setting.Mode("cape", "Cape", "None", Capes.names()));
    public final Setting.Bool elytra = setting(
            new Setting.Bool("elytra", "Cape on elytra", true))
            .hint("Your elytra uses the cape's design.");
    public final Setting.Bool overrideOwn = setting(
            new Setting.Bool("override", "Replace my Minecraft cape", true))
            .hint("Off keeps an official cape if you have one.");
    public final Setting.Mode wings = setting(
            new Setting.Mode("wings", "Wings", "None", CosmeticModels.wingNames()));
    public final Setting.Mode halo = setting(
            new Setting.Mode("halo", "Halo", "None", CosmeticModels.haloNames()));
    public final Setting.Mode hat = setting(
            new Setting.Mode("hat", "Hat", "None", CosmeticModels.hatNames()));
    public final Setting.Mode trail = setting(
            new Setting.Mode("trail", "Trail", "None", TRAILS));
    /**
     * This is shown only when a trail is chosen. tick uses it for both the emission interval and
     * the particle count.
     */
    public final Setting.Number trailAmount = setting(
            new Setting.Number("trail_amount", "Trail amount", 50, 10, 100, 10)
                    .suffix("%"))
            .visibleWhen(() -> !trail.is("None"));

    public CosmeticsModule() {
        super("cosmetics", "Cosmetics", "Capes, wings, halos, hats and trails.",
                Category.VISUAL, true);
    }

    /** Never listed; always on. */
    @Override public boolean hidden() { return true; }
    @Override public void setEnabled(boolean enabled) { super.setEnabled(true); }

    public static CosmeticsModule get() {
        return ModuleManager.get(CosmeticsModule.class);
    }

    /**
     * Applies the chosen cape, and optionally its elytra design, to a skin.
     */
    public static class_8685 skinFor(class_8685 skin) {
        CosmeticsModule m = get();
        // Every early return hands back the input skin unchanged. That happens with no module, no
        // skin, a cape name that Capes.byName doesn't resolve, or a non-null comp_1627 while
        // override is off.
        if (m == null || skin == null) return skin;
        Capes.Cape c = Capes.byName(m.cape.get());
        if (c == null) return skin;
        if (!m.overrideOwn.on() && skin.comp_1627() != null) return skin;

        class_2960 tex = Capes.texture(c);
        // The same texture fills both parts of the asset. comp_1626, comp_1629 and comp_1630 are
        // carried over from the input, and comp_1628 is replaced by the cape asset only when
        // elytra is on.
        class_12079.class_10726 asset = new class_12079.class_10726(tex, tex);
        return new class_8685(skin.comp_1626(), asset,
                m.elytra.on() ? asset : skin.comp_1628(), skin.comp_1629(), skin.comp_1630());
    }

    /**
     * Counts only the ticks that pass tick's guard and is never reset. An emission happens
     * whenever it is a multiple of the interval.
     */
    private int tickCount;

    @Override
    public void tick(class_310 mc) {
        class_746 p = mc.field_1724;
        // Nothing is emitted without a player and a world, with no trail chosen, or when
        // method_5767 or method_7325 is true.
        if (p == null || mc.field_1687 == null || trail.is("None") || p.method_5767()
                || p.method_7325()) return;
        tickCount++;

        double v = p.method_18798().method_37267();
        // The player counts as moving when speed is above 0.03 or method_24828 is false.
        boolean moving = v > 0.03 || !p.method_24828();
        // Higher amounts emit more often while moving; idle emits every 10 ticks.
        int every = moving ? Math.max(1, Math.round(6 - trailAmount.f() / 20F)) : 10;
        // With amount 50, every is round(3.5) = 4, so particles appear on every 4th counted tick.
        // Amount 100 gives every tick, and amount 10 gives every 6th.
        if (tickCount % every != 0) return;

        // Names not listed, including Portal, use the default particle type.
        class_2400 type = switch (trail.get()) {
            case "Soul Flames" -> class_2398.field_22246;
            case "Hearts" -> class_2398.field_11201;
            case "Sparkles" -> class_2398.field_11207;
            case "Notes" -> class_2398.field_11224;
            case "Petals" -> class_2398.field_43379;
            case "Enchant" -> class_2398.field_11215;
            case "Snow" -> class_2398.field_28013;
            default -> class_2398.field_11214;
        };
        class_5819 r = p.method_59922();
        // Two particles per emission at high amounts while moving, otherwise one.
        int count = moving ? 1 + (trailAmount.i() >= 70 ? 1 : 0) : 1;
        for (int i = 0; i < count; i++) {
            // Horizontal spread is the random value minus 0.5, times 0.5. Height adds 0.1 plus up
            // to 0.4 of the random value while moving, or up to 1.6 when idle, so idle trails
            // cover a taller column.
            double x = p.method_23317() + (r.method_43058() - 0.5) * 0.5;
            double y = p.method_23318() + 0.1 + r.method_43058() * (moving ? 0.4 : 1.6);
            double z = p.method_23321() + (r.method_43058() - 0.5) * 0.5;
            // Soul flames and sparkles drift slightly upward.
            double vy = (type == class_2398.field_22246
                    || type == class_2398.field_11207) ? 0.01 : 0;
            mc.field_1687.method_8406(type, x, y, z, 0, vy, 0);
        }
    }
}
