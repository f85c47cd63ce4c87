package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Entity culling.
 *
 * Traces lines from the camera to each entity and block entity about to be
 * drawn, walking the block grid with a DDA. If a ray reaches the thing
 * without passing a block that hides it, the thing is visible. Each box gets
 * nine rays (its centre and eight corners), so things that are only half
 * behind cover still show.
 *
 * Results are cached per entity and per block position for a few ticks.
 */
public class EntityCullingModule extends Module {

    private final Setting.Bool blockEntities = setting(new Setting.Bool("block_entities", "Cull block entities", true))
            .hint("Chests, signs, banners, etc.");
    private final Setting.Bool cullPlayers = setting(new Setting.Bool("players", "Cull players", false))
            .hint("Also hides their name tags.");
    private final Setting.Number refresh = setting(new Setting.Number("refresh", "Recheck every", 3, 1, 10, 1)
            .suffix(" ticks"))
            .hint("Lower is quicker but costs a bit more.");

    /** Entities closer than this are never culled. */
    private static final int NEAR = 4;
    private static final int MAX_STEPS = 512;

    // entity id -> (tick<<1 | visible)
    private final Int2LongOpenHashMap entities = new Int2LongOpenHashMap();
    /**
     * Keyed by the long from method_10063. Values use the same (tick<<1 | visible) packing as the
     * entity map.
     */
    private final Long2LongOpenHashMap blocks = new Long2LongOpenHashMap();
    private class_638 level;
    private long ticks;
    /**
     * One mutable position is reused for every block lookup in clear(), so a ray walk allocates
     * nothing. Calls to clear() must therefore not overlap.
     */
    private final class_2338.class_2339 cursor = new class_2338.class_2339();

    public EntityCullingModule() {
        super("culling", "Entity Culling",
                "Doesn't render stuff behind walls. Free FPS.", Category.PERFORMANCE, true);
    }

    public static EntityCullingModule active() {
        EntityCullingModule m = ModuleManager.get(EntityCullingModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    @Override
    public void tick(class_310 mc) {
        ticks++;
        // Drop the caches on a new level and every 400 ticks
        if (mc.field_1687 != level || ticks % 400 == 0) {
            level = mc.field_1687;
            entities.clear();
            blocks.clear();
        }
    }

    @Override
    protected void onDisable() {
        entities.clear();
        blocks.clear();
    }

    private boolean skip(class_310 mc) {
        return mc.field_1687 == null || mc.field_1724 == null || mc.field_1724.method_7325();
    }

    /* ---------------------------------------------------------------------
     *  entities
     * --------------------------------------------------------------------- */

    /** False when the entity should not be rendered this frame. */
    public boolean entityVisible(class_1297 entity, double camX, double camY, double camZ) {
        class_310 mc = class_310.method_1551();
        if (skip(mc) || entity == mc.method_1560() || entity.method_5851() || entity.method_5807())
            return true;
        if (entity instanceof class_1657 && !cullPlayers.on())
            return true;

        class_238 box = entity.method_5829();
        // Too close to be worth tracing.
        if (box.method_1005().method_1028(camX, camY, camZ) < NEAR * NEAR)
            return true;

        // -1 marks a missing entry. Stored values are never negative, so any value of at least 0
        // is real. Visible at tick 10 packs as 21: 21>>1 = 10 and 21&1 = 1.
        long cached = entities.getOrDefault(entity.method_5628(), -1L);
        // With refresh 3, an entry from tick 10 is reused through tick 12 and recomputed at tick
        // 13.
        if (cached >= 0 && ticks - (cached >> 1) < refresh.i())
            return (cached & 1) == 1;

        // grow the box a touch so the corner rays end just outside the thing
        boolean vis = boxVisible(mc.field_1687, box.method_1014(0.25), camX, camY, camZ);
        entities.put(entity.method_5628(), (ticks << 1) | (vis ? 1 : 0));
        return vis;
    }

    /** False when the block entity should not be rendered this frame. */
    public boolean blockEntityVisible(class_2338 pos, double camX, double camY, double camZ) {
        class_310 mc = class_310.method_1551();
        if (!blockEntities.on() || skip(mc))
            return true;
        if (pos.method_10268(camX, camY, camZ) < NEAR * NEAR)
            return true;

        long key = pos.method_10063();
        long cached = blocks.getOrDefault(key, -1L);
        // Block entities keep their result twice as long, 6 ticks at the default.
        if (cached >= 0 && ticks - (cached >> 1) < refresh.i() * 2)
            return (cached & 1) == 1;

        boolean vis = boxVisible(mc.field_1687, new class_238(pos).method_1014(0.05), camX, camY, camZ);
        blocks.put(key, (ticks << 1) | (vis ? 1 : 0));
        return vis;
    }

    /*
     * Visible if the camera has a clear line to the centre or any corner.
     * One good ray is enough: this is about deciding "can I see it", not
     * occlusion shading.
     */
    private boolean boxVisible(class_638 world, class_238 box, double cx, double cy, double cz) {
        double midX = (box.field_1323 + box.field_1320) * 0.5;
        double midY = (box.field_1322 + box.field_1325) * 0.5;
        double midZ = (box.field_1321 + box.field_1324) * 0.5;
        if (clear(world, cx, cy, cz, midX, midY, midZ))
            return true;
        // The three low bits of i pick min or max per axis. For example, i = 5 (binary 101) gives
        // maxX, minY, maxZ.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? box.field_1323 : box.field_1320;
            double y = (i & 2) == 0 ? box.field_1322 : box.field_1325;
            double z = (i & 4) == 0 ? box.field_1321 : box.field_1324;
            if (clear(world, cx, cy, cz, x, y, z))
                return true;
        }
        return false;
    }

    /*
     * Walks the block grid from the camera to the point with a DDA. Stops as
     * soon as it hits a block the camera cannot see through. Reaching the
     * point means nothing was in the way.
     */
    private boolean clear(class_638 world, double x0, double y0, double z0,
                          double x1, double y1, double z1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;

        int x = floor(x0), y = floor(y0), z = floor(z0);
        int ex = floor(x1), ey = floor(y1), ez = floor(z1);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);

        // t runs from 0 at the camera to 1 at the target. tdx is how much t one whole cell on that
        // axis costs. An axis with no movement gets MAX_VALUE so it is never stepped.
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        // t at the first cell boundary. For x0 = 2.3 and dx = 4, tdx = 0.25 and tx = (3 - 2.3) *
        // 0.25 = 0.175.
        double tx = dx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - x0 : x0 - x) * tdx;
        double ty = dy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - y0 : y0 - y) * tdy;
        double tz = dz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - z0 : z0 - z) * tdz;

        for (int i = 0; i < MAX_STEPS; i++) {
            // Every next boundary lies past t = 1, so the ray ends inside the current cell.
            if (Math.min(tx, Math.min(ty, tz)) > 1)
                return true; // point reached

            // Ties go to y or z, never x.
            if (tx < ty && tx < tz) {
                x += sx;
                tx += tdx;
            } else if (ty < tz) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
            // The target cell counts as clear before its block is tested, so the thing's own block
            // cannot hide it.
            if (x == ex && y == ey && z == ez)
                return true;

            // The camera's starting cell is never tested.
            if (world.method_8320(cursor.method_10103(x, y, z)).method_26216())
                return false;
        }
        // A ray that runs out of steps counts as visible.
        return true;
    }

    /**
     * A cast truncates toward zero. For -1.5 the cast gives -1, and since -1.5 < -1 the result is
     * -2.
     */
    private static int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }
}
