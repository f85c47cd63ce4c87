package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;

/**
 * Lowers the costliest video options while enabled and puts the player's own values back when
 * disabled.
 *
 * <p>An option the player changes while the boost is on is theirs: it is left alone on disable.
 * The player's values are also kept in the config while boosted, because the game may save its
 * options with the lowered values; if it closes while boosted, the next enable restores from them.
 */
public class FpsBoostModule extends Module {

    /**
     * Range 2 to 32 chunks in steps of 1, default 8. boost() takes the minimum, so this only
     * lowers the distance and never raises it.
     */
    private final Setting.Number renderDistance = setting(new Setting.Number("render_distance", "Max render distance",
            8, 2, 32, 1).suffix(" chunks"))
            .hint("A higher render distance is lowered to this.")
            .onChange(this::refresh);
    private final Setting.Bool particles = setting(new Setting.Bool("particles", "Minimal particles", true))
            .onChange(this::refresh);
    private final Setting.Bool shadows = setting(new Setting.Bool("shadows", "No entity shadows", true))
            .onChange(this::refresh);
    private final Setting.Bool clouds = setting(new Setting.Bool("clouds", "No clouds", true))
            .onChange(this::refresh);
    /** The player's values while boosted ("" otherwise); stored, never shown. */
    private final Setting.Text saved = setting(new Setting.Text("saved", "Saved options", "", 64, false, ""))
            .visibleWhen(() -> false);

    /** The player's own values while the boost is applied, else null. */
    private Options own;
    /** The values the boost set. */
    private Options boosted;

    /** The video options this module touches. */
    private record Options(int renderDistance, class_4066 particles, boolean shadows, class_4063 clouds) {
        /**
         * A snapshot of the four live option values, read in the same order encode and decode use.
         */
        static Options of(class_315 o) {
            return new Options(o.method_42503().method_41753(), o.method_42475().method_41753(),
                    o.method_42435().method_41753(), o.method_42528().method_41753());
        }

        /**
         * Stored as ordinals, so reordering either enum would change what an existing stored value
         * means. Example: 12 chunks, particles ordinal 2, shadows on and clouds ordinal 0 give
         * "12,2,1,0".
         */
        String encode() {
            return renderDistance + "," + particles.ordinal() + "," + (shadows ? 1 : 0) + "," + clouds.ordinal();
        }

        /** The stored values, or null when there are none or they do not parse. */
        static Options decode(String s) {
            // The empty stored value splits into one element, so it fails the length check and
            // gives null like any other malformed text.
            String[] p = s.split(",");
            if (p.length != 4) return null;
            try {
                // A bad number or an out-of-range ordinal throws a RuntimeException, which is
                // caught below.
                return new Options(Integer.parseInt(p[0]), class_4066.values()[Integer.parseInt(p[1])],
                        p[2].equals("1"), class_4063.values()[Integer.parseInt(p[3])]);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    public FpsBoostModule() {
        super("fpsboost", "FPS Boost", "Lowers the heaviest video settings for more FPS.", Category.PERFORMANCE, false);
    }

    private static class_315 options() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : mc.field_1690;
    }

    /**
     * own stays null until apply succeeds, so an early tick without game options just retries on
     * the next one.
     */
    @Override
    public void tick(class_310 mc) {
        // Applied on the first tick after enabling rather than in onEnable: the config enables the
        // module before it loads the module's settings (the stored values among them), and possibly
        // before the game's options exist.
        if (own == null) apply();
    }

    @Override
    protected void onDisable() {
        class_315 o = options();
        // Only options still at the boosted values are put back; any option the player changed
        // while boosted keeps the player's value.
        if (own != null && o != null) move(o, boosted, own);
        own = null;
        boosted = null;
        // An empty value tells the next apply that the game's current options are the player's
        // own.
        saved.set("");
    }

    private void apply() {
        class_315 o = options();
        if (own != null || o == null) return;
        Options current = Options.of(o);
        // Values left in the config mean the game closed while boosted: those are the player's.
        Options stored = Options.decode(saved.get());
        // Stored values win over the live ones, because the live ones may be boosted values the
        // game saved before closing.
        own = stored != null ? stored : current;
        saved.set(own.encode());
        boosted = boost(own);
        // Moves from current, the values actually set now, so every option is checked against what
        // the game holds.
        move(o, current, boosted);
    }

    /** A setting changed while boosted: options still at the old boost follow the new one. */
    private void refresh() {
        class_315 o = options();
        if (own == null || o == null) return;
        // The boost is recomputed from the player's values, not from the old boost. Example: with
        // own 16 chunks, a max of 8 sets 8, and raising the max to 12 then sets 12.
        Options next = boost(own);
        move(o, boosted, next);
        boosted = next;
    }

    /**
     * Each lowered value depends only on the player's value and the module's settings, so applying
     * it twice gives the same result.
     */
    private Options boost(Options from) {
        return new Options(
                Math.min(from.renderDistance(), renderDistance.i()),
                particles.on() ? class_4066.field_18199 : from.particles(),
                !shadows.on() && from.shadows(),
                clouds.on() ? class_4063.field_18162 : from.clouds());
    }

    /** Sets each option that still holds its {@code from} value to its {@code to} value. */
    private static void move(class_315 o, Options from, Options to) {
        // Each option is compared with its own from value, so the four options move independently.
        if (o.method_42503().method_41753() == from.renderDistance())
            o.method_42503().method_41748(to.renderDistance());
        if (o.method_42475().method_41753() == from.particles())
            o.method_42475().method_41748(to.particles());
        if (o.method_42435().method_41753() == from.shadows())
            o.method_42435().method_41748(to.shadows());
        if (o.method_42528().method_41753() == from.clouds())
            o.method_42528().method_41748(to.clouds());
    }
}
