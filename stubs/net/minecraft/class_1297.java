// Stand-in for Minecraft's Entity (class_1297): position, rotation, bounds and the level it is in.
package net.minecraft;

import java.util.UUID;

public class class_1297 implements class_5568 {
    private static int nextId = 1;
    private final int id = nextId++;
    private final UUID uuid;
    public final String name;
    public class_1937 level;
    public double x, y, z;
    public float yRot, xRot, width = 0.6F, height = 1.8F;
    public boolean onGround = true, removed;
    /** deltaMovement: blocks moved a tick (the host's tick moves the entity by it). */
    public class_243 motion = new class_243(0, 0, 0);

    public class_1297(class_1937 level, String name, double x, double y, double z) {
        this.level = level;
        this.name = name;
        // Derived from the name, so two entities with the same name share a UUID; the game gives
        // each entity a random one.
        this.uuid = UUID.nameUUIDFromBytes(("entity:" + name).getBytes());
        this.x = x; this.y = y; this.z = z;
    }

    public float method_17682() { return height; }
    public class_243 method_18798() { return motion; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public boolean method_24828() { return onGround; }
    public class_243 method_33571() { return new class_243(x, y + height * 0.85, z); }
    public float method_36454() { return yRot; }
    public float method_36455() { return xRot; }
    public void method_36456(float yRot) { this.yRot = yRot; }
    public boolean method_5626(class_1297 other) { return false; }
    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public class_2350 method_5735() { return class_2350.ofYaw(yRot); }
    public boolean method_5767() { return false; }
    public boolean method_5807() { return false; }
    public boolean method_5851() { return false; }
    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }
    /**
     * Each call returns a fresh source backed by Math.random, whereas the game keeps one random
     * source per entity.
     */
    public class_5819 method_59922() { return () -> Math.random(); }
    public class_1937 method_73183() { return level; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    /** getLerpedPos: the position drawn at this partial tick (the stand-in does not move between ticks). */
    public class_243 method_30950(float partialTick) { return new class_243(x, y, z); }
    public boolean method_7325() { return false; }

    @Override public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    @Override public int method_5628() { return id; }
    @Override public UUID method_5667() { return uuid; }
    @Override public class_238 method_5829() { return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
}
