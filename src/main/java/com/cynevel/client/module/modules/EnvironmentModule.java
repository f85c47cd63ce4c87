/*
 * Replaces what the client shows of time, weather and sky through hooks that take the server value
 * or the sky render state and return or write an override only when a setting asks for one. tick
 * advances a private fast-cycle clock and drives ShootingStars, gating it on overworldSky and
 * lastStarBrightness, which only applySky writes, so meteors depend on the sky having been
 * applied. Moon phase choices are mapped by index from the mode setting to PHASE_VALUES.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.world.ShootingStars;

import net.minecraft.class_12076;
import net.minecraft.class_12131;
import net.minecraft.class_2874;
import net.minecraft.class_310;

/**
 * Environment.
 *
 * Time, weather, celestial bodies. Everything here is client side: it changes
 * what you see, never the world.
 */
public class EnvironmentModule extends Module {

    /**
     * PHASES names the moon mode options and must stay index-aligned with PHASE_VALUES; index 0,
     * "Server", pairs with null and means no override.
     */
    private static final String[] PHASES = { "Server", "Full", "Waning gibbous", "Third quarter",
            "Waning crescent", "New", "Waxing crescent", "First quarter", "Waxing gibbous" };
    private static final class_12131[] PHASE_VALUES = {
            null, class_12131.field_63425, class_12131.field_63426, class_12131.field_63427, class_12131.field_63428,
            class_12131.field_63429, class_12131.field_63430, class_12131.field_63431, class_12131.field_63432 };

    /**
     * The option names are matched as strings in tick and dayTime, so renaming one here needs the
     * same change there.
     */
    private final Setting.Mode time = setting(new Setting.Mode("time", "Time", "Server", "Server", "Custom", "Fast cycle"));
    private final Setting.Number customTime = setting(new Setting.Number("custom_time", "Time of day", 18000, 0, 23750, 250))
            .hint("6000 is noon, 18000 is midnight.")
            .visibleWhen(() -> time.is("Custom"));
    private final Setting.Number cycleSpeed = setting(new Setting.Number("cycle_speed", "Cycle speed", 20, 2, 200, 2).suffix("x"))
            .visibleWhen(() -> time.is("Fast cycle"));

    private final Setting.Mode weather = setting(new Setting.Mode("weather", "Weather", "Server", "Server", "Clear", "Rain", "Thunder"));

    private final Setting.Bool skyTint = setting(new Setting.Bool("sky_tint", "Custom sky color", false));
    private final Setting.Color skyColor = setting(new Setting.Color("sky_color", "Sky color", 0xB0303C10, true))
            .hint("Lower opacity mixes it with the normal sky.")
            .visibleWhen(skyTint::on);
    private final Setting.Bool sunsetTint = setting(new Setting.Bool("sunset_tint", "Custom sunset color", false));
    private final Setting.Color sunsetColor = setting(new Setting.Color("sunset_color", "Sunset color", 0xFFFF9A6B, false)
            .theme(() -> Render.ACCENT == -1 ? 0xFFFF9A6B : Render.ACCENT))
            .visibleWhen(sunsetTint::on);

    private final Setting.Number stars = setting(new Setting.Number("stars", "Star brightness", 1.0, 0.0, 3.0, 0.1).suffix("x"));
    private final Setting.Bool dayStars = setting(new Setting.Bool("day_stars", "Stars during the day", false));
    private final Setting.Mode moon = setting(new Setting.Mode("moon", "Moon phase", "Server", PHASES));

    private final Setting.Bool meteors = setting(new Setting.Bool("meteors", "Shooting stars", true));
    private final Setting.Number meteorRate = setting(new Setting.Number("meteor_rate", "Shooting stars per minute", 8, 1, 120, 1))
            .visibleWhen(meteors::on);
    private final Setting.Color meteorColor = setting(new Setting.Color("meteor_color", "Shooting star color", 0xFFFFFFFF, false)
            .theme(() -> Render.lerpColor(0xFFFFFFFF, Render.ACCENT, 0.35f)))
            .visibleWhen(meteors::on);
    private final Setting.Number meteorSize = setting(new Setting.Number("meteor_size", "Shooting star size", 1.0, 0.4, 3.0, 0.1).suffix("x"))
            .visibleWhen(meteors::on);
    private final Setting.Number meteorTrail = setting(new Setting.Number("meteor_trail", "Trail length", 1.0, 0.3, 3.0, 0.1).suffix("x"))
            .visibleWhen(meteors::on);
    private final Setting.Bool meteorNight = setting(new Setting.Bool("meteor_night", "Only when stars are out", true))
            .visibleWhen(meteors::on);

    private final ShootingStars shootingStars = new ShootingStars();

    /**
     * -1 means unseeded; tick sets it back to -1 whenever the mode is not "Fast cycle", so
     * switching back reseeds it from the level's time.
     */
    private long cycleTime = -1;
    /**
     * Holds the star brightness after the multiplier and clamp, as last written by applySky.
     */
    private float lastStarBrightness;
    /**
     * Stays false until applySky sees the field_64386 sky type, so tick passes false to
     * ShootingStars before that.
     */
    private boolean overworldSky;

    public EnvironmentModule() {
        super("environment", "Environment",
                "Change the time, weather and sky.", Category.WORLD, false);
    }

    public static EnvironmentModule active() {
        EnvironmentModule m = ModuleManager.get(EnvironmentModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    @Override
    public void tick(class_310 mc) {
        if (time.is("Fast cycle")) {
            // Seeded once from the level's time, then advanced by cycleSpeed each tick. At 20x a
            // 24000 tick day passes in 1200 ticks. With no level it waits unseeded.
            if (cycleTime < 0 && mc.field_1687 != null)
                cycleTime = mc.field_1687.method_28104().method_217();
            if (cycleTime >= 0) cycleTime += cycleSpeed.i();
        } else {
            cycleTime = -1;
        }
        // Passes true only with meteors on, an overworld sky and, when meteorNight is on, a last
        // star brightness above 0.12; the colour is masked to RGB so its alpha byte is dropped.
        shootingStars.tick(meteors.on() && overworldSky && (!meteorNight.on() || lastStarBrightness > 0.12f),
                meteorRate.f(), meteorColor.color() & 0xFFFFFF, meteorSize.f(), meteorTrail.f());
    }

    /* --------------------------------------------------------------------- */
    /*  Hooks                                                                 */
    /* --------------------------------------------------------------------- */

    /** Replacement day-time clock time, or the server value. */
    public long dayTime(long server) {
        // Custom rounds the setting to a whole tick; fast cycle returns cycleTime only once
        // seeded, otherwise the server value falls through.
        if (time.is("Custom"))
            return Math.round(customTime.get());
        if (time.is("Fast cycle") && cycleTime >= 0)
            return cycleTime;
        return server;
    }

    /** -1 keeps the server rain level. */
    public float rain() {
        // Any mode not listed, "Server" included, gives -1 so the caller keeps the server level;
        // Thunder also forces rain to 1.
        return switch (weather.get()) {
            case "Clear" -> 0f;
            case "Rain", "Thunder" -> 1f;
            default -> -1f;
        };
    }

    /** -1 keeps the server thunder level. */
    public float thunder() {
        // Rain forces thunder to 0 as well as Clear does; only Thunder gives 1.
        return switch (weather.get()) {
            case "Clear", "Rain" -> 0f;
            case "Thunder" -> 1f;
            default -> -1f;
        };
    }

    /** Applied to the render sky state. */
    public void applySky(class_12076 sky) {
        // Recorded on every call, before any tint check, so tick sees the current sky type even
        // with all tints off.
        overworldSky = sky.field_64464 == class_2874.class_12326.field_64386;
        // The sky tint goes through blend, which keeps the original sky alpha.
        if (skyTint.on())
            sky.field_63097 = blend(sky.field_63097, skyColor.color());
        // Keeps the original alpha byte and takes only RGB from the setting, so the sunset
        // colour's own alpha has no effect.
        if (sunsetTint.on())
            sky.field_63095 = (sky.field_63095 & 0xFF000000) | (sunsetColor.color() & 0xFFFFFF);

        float brightness = sky.field_63094;
        // Day stars raise brightness to at least 0.5 before the multiplier; the result is capped
        // at 1, e.g. 0.8 at 3.0x gives 2.4, stored as 1.
        if (dayStars.on())
            brightness = Math.max(brightness, 0.5f);
        sky.field_63094 = Math.min(1f, brightness * stars.f());
        // Saved after scaling, so with meteorNight on a star multiplier of 0 leaves this at 0 and
        // tick stops meteors.
        lastStarBrightness = sky.field_63094;

        // Index 0 is "Server" and leaves field_63096 as it was.
        int phase = moon.index();
        if (phase > 0)
            sky.field_63096 = PHASE_VALUES[phase];
    }

    /**
     * Uses the alpha of over as the lerp fraction with both colours made opaque first, then
     * restores base's alpha; the default sky alpha 0xB0 gives a = 176/255, about 0.69.
     */
    private static int blend(int base, int over) {
        float a = ((over >>> 24) & 0xFF) / 255f;
        return (base & 0xFF000000) | (Render.lerpColor(base | 0xFF000000, over | 0xFF000000, a) & 0xFFFFFF);
    }
}
