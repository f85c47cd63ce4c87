package com.cynevel.client.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_10725;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;

/**
 * Spawns rare, fast shooting stars above the horizon that streak down across the sky. Each streak
 * is simulated in view angles around the camera; every tick its path since the previous tick is
 * laid out as a row of {@code soul:particle/meteor} particles at a fixed distance from the eye,
 * with a brighter white particle at the head.
 */
public final class ShootingStars {
    private static final class Meteor {
        double az, el, dAz, dEl;   // start direction + velocity/sec (radians)
        double lastAz, lastEl;     // head from the previous tick (defines the streak direction)
        int age, life;
    }

    private static final class_2960 SPRITE = class_2960.method_60655("soul", "particle/meteor");

    private final List<Meteor> meteors = new ArrayList<>();
    private final Random random = new Random();

    public void tick(boolean enabled, float perMinute, int rgb, float size, float trail) {
        class_310 mc = class_310.method_1551();
        if (!enabled || mc.field_1687 == null || mc.field_1724 == null) {
            meteors.clear();
            return;
        }

        // Chance per tick is perMinute / 1200, so at 20 ticks per second about perMinute spawn
        // each minute; never more than five live at once.
        if (meteors.size() < 5 && random.nextFloat() < perMinute / 1200f) {
            spawn();
        }
        if (meteors.isEmpty()) return;

        // Look up the meteor sprite in the particle atlas.
        class_1058 sprite = mc.method_72703()
                .method_73025(class_10725.field_56389).method_4608(SPRITE);
        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_71156();
        // Distance follows the render distance (in blocks, scaled), clamped to 28..90.
        double dist = Math.max(28.0, Math.min(90.0, mc.field_1690.method_38521() * 16 * 0.55));
        // Particle size grows with distance so the apparent size stays roughly constant.
        float quad = (float) (dist / 70.0) * 0.9f * size;

        Iterator<Meteor> it = meteors.iterator();
        while (it.hasNext()) {
            Meteor m = it.next();
            m.age++;
            if (m.age > m.life) {
                it.remove();
                continue;
            }
            // Brightness rises and falls over the streak's lifetime.
            double env = Math.sin(Math.PI * m.age / m.life);

            // Velocities are per second, so age in ticks is divided by 20.
            double nAz = m.az + m.dAz * m.age / 20.0;
            double nEl = m.el + m.dEl * m.age / 20.0;
            int steps = 12;
            // Trail 1 gives 8-tick particles; never fewer than 3.
            int life = Math.max(3, Math.round(8 * trail));
            for (int i = 1; i <= steps; i++) {
                double f = (double) i / steps;
                // Fills the arc between last tick's head and this tick's head so the trail has no
                // gaps.
                class_243 d = dir(m.lastAz + (nAz - m.lastAz) * f, m.lastEl + (nEl - m.lastEl) * f);
                class_243 p = eye.method_1019(d.method_1021(dist));
                mc.field_1713.method_3058(new MeteorParticle(mc.field_1687, p.field_1352, p.field_1351, p.field_1350,
                        sprite, quad, life, rgb, (float) (0.85 * env)));
            }
            // White core at the head: larger and short-lived.
            class_243 head = eye.method_1019(dir(nAz, nEl).method_1021(dist));
            mc.field_1713.method_3058(new MeteorParticle(mc.field_1687, head.field_1352, head.field_1351, head.field_1350,
                    sprite, quad * 1.8f, 2, 0xFFFFFF, (float) env));

            // Must run after drawing, since this tick's segment starts from the previous head.
            m.lastAz = nAz;
            m.lastEl = nEl;
        }
    }

    // Born 30-68deg above the horizon at a random azimuth, travelling sideways and downward.
    private void spawn() {
        Meteor m = new Meteor();
        m.az = random.nextDouble() * Math.PI * 2;
        m.el = Math.toRadians(30 + random.nextDouble() * 38);
        double speed = Math.toRadians(20 + random.nextDouble() * 22);   // radians per second
        // Streak sideways (right or left) and downward: heading is 18-48deg below horizontal,
        // so elevation only ever falls from the start.
        double heading = Math.toRadians(-18 - random.nextDouble() * 30);
        // Dividing by cos(el) keeps the sideways angular speed roughly even at higher elevations,
        // where azimuth circles are smaller.
        m.dAz = Math.cos(heading) * speed * (random.nextBoolean() ? 1 : -1) / Math.cos(m.el); // right-or-left, divergence-matched
        m.dEl = Math.sin(heading) * speed;
        m.life = 14 + random.nextInt(18);                           // 14-31 ticks
        m.lastAz = m.az;
        m.lastEl = m.el;
        meteors.add(m);
    }

    /** World-space unit direction for view azimuth/elevation (y up, +X = azimuth 0). */
    private static class_243 dir(double az, double el) {
        double c = Math.cos(el);
        return new class_243(Math.cos(az) * c, Math.sin(el), Math.sin(az) * c);
    }
}
