package com.cynevel.client.module.modules;

import com.cynevel.client.cosmetic.CosmeticModels;
import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_638;

/**
 * Outlines the bounding box of each nearby entity, players in their own colour.
 *
 * <p>SoulClient registers {@link #render} for every frame, after the entities are drawn. The edges
 * are thin boxes submitted as custom geometry (the same path the cosmetics use), positioned
 * relative to the camera and interpolated like the entities themselves; their thickness grows
 * with distance so they read as lines of about the same width on screen.
 */
public class HitboxModule extends Module {

    /** Full block and sky light, so the edges are never darkened. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * The player colour can follow the theme accent; the entity colour is fixed.
     */
    private final Setting.Color playerColor = setting(new Setting.Color("player_color", "Player color", 0xFFFFFFFF, false)
            .theme(() -> Render.ACCENT));
    private final Setting.Color entityColor = setting(new Setting.Color("entity_color", "Other entities", 0xFFFFFFFF, false));
    /**
     * From 8 to 128 blocks in steps of 4, measured from the camera to each box's centre.
     */
    private final Setting.Number range = setting(new Setting.Number("range", "Range", 32, 8, 128, 4)
            .suffix(" blocks"));

    /** One box to outline, relative to the camera. */
    private record Box(float x1, float y1, float z1, float x2, float y2, float z2, float edge, int color) { }

    public HitboxModule() {
        super("hitboxes", "Hitboxes", "Shows the hitboxes of players and mobs.", Category.VISUAL, false);
    }

    /** The AFTER_ENTITIES callback: registered unconditionally, so it checks the module itself. */
    public static void render(WorldRenderContext ctx) {
        HitboxModule m = ModuleManager.get(HitboxModule.class);
        if (m == null || !m.isEnabled()) return;
        List<Box> boxes = m.collect(ctx);
        // With no boxes, nothing is submitted to the queue this frame.
        if (boxes.isEmpty()) return;
        // All boxes go in one submission. The white texture leaves each vertex's colour as the
        // only colour shown.
        ctx.commandQueue().method_73483(ctx.matrices(), class_12249.method_75994(CosmeticModels.white()),
                (pose, vc) -> {
                    for (Box b : boxes) outline(pose, vc, b);
                });
    }

    /** The boxes of the entities in range, relative to the camera. */
    List<Box> collect(WorldRenderContext ctx) {
        List<Box> out = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        class_4184 camera = ctx.gameRenderer().method_19418();
        // Without a level or camera the list is empty, so nothing is drawn.
        if (level == null || camera == null) return out;
        class_243 cam = camera.method_71156();
        if (cam == null) return out;
        // One partial tick for every entity, so all boxes are interpolated to the same moment.
        float partial = mc.method_61966().method_60637(false);
        // Squared once, so each entity is compared with no square root. Example: 32 blocks gives
        // 1024.
        double r2 = range.get() * range.get();
        // In first person the camera sits inside its own entity's box.
        class_1297 self = mc.field_1690.method_31044().method_31034() ? mc.method_1560() : null;
        // Read once per frame, so every box in a frame has the same colour.
        int player = playerColor.color(), other = entityColor.color();

        for (class_1297 e : level.method_18112()) {
            if (e == self) continue;
            // The box follows the ticked position; shifting it by the interpolated one keeps it on
            // the drawn entity between ticks.
            class_243 at = e.method_30950(partial);
            // Interpolated minus ticked position moves the box onto the drawn entity, and
            // subtracting the camera makes it camera-relative. Example: ticked x 10.0,
            // interpolated 10.4, camera 5.0 gives ox = -4.6, so a box min x of 9.7 lands at 5.1.
            double ox = at.field_1352 - e.method_23317() - cam.field_1352;
            double oy = at.field_1351 - e.method_23318() - cam.field_1351;
            double oz = at.field_1350 - e.method_23321() - cam.field_1350;
            class_238 b = e.method_5829();
            double cx = (b.field_1323 + b.field_1320) / 2 + ox;
            double cy = (b.field_1322 + b.field_1325) / 2 + oy;
            double cz = (b.field_1321 + b.field_1324) / 2 + oz;
            // The squared distance from the camera to the box's centre, not to its nearest point.
            double d2 = cx * cx + cy * cy + cz * cz;
            if (d2 > r2) continue;
            // Half a line's width: about 1.5 px at the default field of view, never thinner than
            // 6 mm up close.
            float edge = (float) Math.max(0.006, Math.sqrt(d2) * 0.0015);
            out.add(new Box((float) (b.field_1323 + ox), (float) (b.field_1322 + oy), (float) (b.field_1321 + oz),
                    (float) (b.field_1320 + ox), (float) (b.field_1325 + oy), (float) (b.field_1324 + oz),
                    edge, e instanceof class_1657 ? player : other));
        }
        return out;
    }

    /** The twelve edges of a box, each a thin box reaching past the corners so the joints close. */
    private static void outline(class_4587.class_4665 p, class_4588 vc, Box b) {
        // h is half a line's width, so each edge box is 2h thick and reaches h past both corners.
        float h = b.edge();
        // The four edges along x, then along y, then along z. Each edge is 12 cuboids in total,
        // 288 vertices per entity.
        for (float y : new float[]{b.y1(), b.y2()}) {
            for (float z : new float[]{b.z1(), b.z2()}) {
                cuboid(p, vc, b.x1() - h, y - h, z - h, b.x2() + h, y + h, z + h, b.color());
            }
        }
        for (float x : new float[]{b.x1(), b.x2()}) {
            for (float z : new float[]{b.z1(), b.z2()}) {
                cuboid(p, vc, x - h, b.y1() - h, z - h, x + h, b.y2() + h, z + h, b.color());
            }
        }
        for (float x : new float[]{b.x1(), b.x2()}) {
            for (float y : new float[]{b.y1(), b.y2()}) {
                cuboid(p, vc, x - h, y - h, b.z1() - h, x + h, y + h, b.z2() + h, b.color());
            }
        }
    }

    /** A solid box; every face is wound counter-clockwise seen from outside. */
    static void cuboid(class_4587.class_4665 p, class_4588 vc, float x1, float y1, float z1,
                       float x2, float y2, float z2, int color) {
        // The faces are +x, -x, +y, -y, +z, -z, each with its own normal. When editing a face,
        // keep its vertex order, because the winding is what makes it face outward.
        face(p, vc, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, 1, 0, 0, color);
        face(p, vc, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, -1, 0, 0, color);
        face(p, vc, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, 0, 1, 0, color);
        face(p, vc, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0, -1, 0, color);
        face(p, vc, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0, 0, 1, color);
        face(p, vc, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, 0, 0, -1, color);
    }

    private static void face(class_4587.class_4665 p, class_4588 vc, float ax, float ay, float az, float bx, float by,
                             float bz, float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz, int color) {
        vertex(p, vc, ax, ay, az, nx, ny, nz, color);
        vertex(p, vc, bx, by, bz, nx, ny, nz, color);
        vertex(p, vc, cx, cy, cz, nx, ny, nz, color);
        vertex(p, vc, dx, dy, dz, nx, ny, nz, color);
    }

    private static void vertex(class_4587.class_4665 p, class_4588 vc, float x, float y, float z,
                               float nx, float ny, float nz, int color) {
        // UV 0,0 samples the white texture; light is FULL_BRIGHT and the normal goes through the
        // same pose as the position.
        vc.method_56824(p, x, y, z).method_39415(color).method_22913(0, 0).method_22922(class_4608.field_21444)
                .method_60803(FULL_BRIGHT).method_60831(p, nx, ny, nz);
    }
}
