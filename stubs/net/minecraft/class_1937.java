// Stand-in for Minecraft's Level (class_1937): the entities in it, its time and the particles added to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 implements class_1936, class_4538, class_1922, class_1924 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60656("overworld"));
    public final List<class_1297> entities = new ArrayList<>();
    public long time = 6000;
    /** Every particle added to the level, in order (the stand-in draws none). */
    public final List<Particle> particles = new ArrayList<>();
    /** The blocks that are not air, by packed position (method_10063). */
    public final Map<Long, class_2680> blocks = new HashMap<>();

    public record Particle(class_2394 type, double x, double y, double z) { }

    public class_5321<class_1937> method_27983() { return field_25179; }
    /**
     * Rain, and thunder below, stay 0 in this stub; the game's follow the weather.
     */
    public float method_8430(float partialTick) { return 0.0F; }
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }
    public float method_8478(float partialTick) { return 0.0F; }
    public long method_8532() { return time; }
    /** getBlockState: the block there, air where none was set. */
    @Override
    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos.method_10063(), class_2680.AIR); }
    /** addParticle: recorded. */
    @Override
    public void method_8406(class_2394 type, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(new Particle(type, x, y, z));
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) players.add(p);
        return players;
    }
}
