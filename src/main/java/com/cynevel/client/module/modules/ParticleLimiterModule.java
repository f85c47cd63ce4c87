/*
 * Filters particles at spawn through two checks read via active(), which returns null when the
 * module is disabled. allowType drops whole particle types per toggle; allowAdd refuses new
 * particles once the live count reaches the cap and otherwise lets a random share through.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;

/**<p>Caps how many particles are kept, thins out new spawns, and can hide some kinds
 * of particles entirely.</p>
 */
public class ParticleLimiterModule extends com.cynevel.client.module.Module {

    /**
     * Accepts 100 to 16000 in steps of 100; compared against the caller's current count.
     */
    private final Setting.Number max  = setting(new Setting.Number("max", "Max particles", 1500, 100, 16000, 100))
            .hint("Vanilla allows up to 16384.");
    private final Setting.Number rate = setting(new Setting.Number("rate", "Spawn rate", 100, 5, 100, 5).suffix("%"))
            .hint("How many new particles actually spawn.");

    private final Setting.Bool explosions = setting(new Setting.Bool("explosions", "Hide explosion particles", false));
    private final Setting.Bool blockBreak = setting(new Setting.Bool("block_break", "Hide block-break particles", false));
    private final Setting.Bool ambient    = setting(new Setting.Bool("ambient", "Hide ambient particles", false))
            .hint("Spores, ash, bubbles, etc.");

    public ParticleLimiterModule() {
        super("particles", "Particle Limiter", "Fewer particles, more FPS.", Category.PERFORMANCE, false);
    }

    public static ParticleLimiterModule active() {
        ParticleLimiterModule m = ModuleManager.get(ParticleLimiterModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    /**
     * Types are compared by identity against the registered constants; anything not listed always
     * passes.
     */
    public boolean allowType(class_2394 p) {
        class_2396<?> t = p.method_10295();
        if (explosions.on() && (t == class_2398.field_11236 || t == class_2398.field_11221)) return false;
        if (blockBreak.on() && t == class_2398.field_11217) return false;
        if (ambient.on() && (
                t == class_2398.field_28803 || t == class_2398.field_22248 || t == class_2398.field_22249
                || t == class_2398.field_22247 || t == class_2398.field_23956
                || t == class_2398.field_11210 || t == class_2398.field_11219
        )) return false;
        return true;
    }

    /**
     * Example: with max 1500, a count of 1500 is refused. With rate 30, nextInt(100) gives 0..99
     * and 30 of those values pass, so about 30% spawn; rate 100 skips the random draw.
     */
    public boolean allowAdd(int currentCount) {
        if (currentCount >= max.i()) return false;
        return rate.i() >= 100 || ThreadLocalRandom.current().nextInt(100) < rate.i();
    }
}
