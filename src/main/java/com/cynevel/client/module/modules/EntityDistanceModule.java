/*
 * Decides whether an entity or block entity renders by comparing a squared distance given by the
 * caller with the square of a limit from the settings, so no square root is taken. shouldRender
 * first lets the client's own entities through, then applies the two hide toggles, then picks a
 * limit from the first matching type test. shouldRenderBlockEntity uses one limit for every block
 * entity. active() hands out the instance only while it is enabled.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1308;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Render distance for entities.
 *
 * Cuts rendering off at the distance you pick, per category of entity.
 */
public class EntityDistanceModule extends Module {

    private final Setting.Number players = setting(new Setting.Number("players", "Players", 128, 8, 256, 8)
            .suffix(" blocks"));
    private final Setting.Number hostile = setting(new Setting.Number("hostile", "Hostile mobs", 64, 8, 256, 8)
            .suffix(" blocks"));
    private final Setting.Number passive = setting(new Setting.Number("passive", "Passive mobs", 48, 8, 256, 8)
            .suffix(" blocks"));
    private final Setting.Number items = setting(new Setting.Number("items", "Dropped items & XP", 32, 8, 128, 4)
            .suffix(" blocks"));
    private final Setting.Number other = setting(new Setting.Number("other", "Other entities", 48, 8, 256, 8)
            .suffix(" blocks"))
            .hint("Armor stands, frames, minecarts, boats, etc.");
    private final Setting.Number blockEntities = setting(new Setting.Number("block_entities", "Block entities", 48, 8, 256, 8)
            .suffix(" blocks"))
            .hint("Chests, signs, banners, etc.");
    private final Setting.Bool hideArmorStands = setting(new Setting.Bool("hide_stands", "Hide armor stands", false))
            .hint("Hologram text still shows.");
    private final Setting.Bool hideFrames = setting(new Setting.Bool("hide_frames", "Hide item frames", false));

    public EntityDistanceModule() {
        super("entitydistance", "Entity Distance",
                "Stops rendering entities that are far away.", Category.PERFORMANCE, false);
    }

    /**
     * Returns null when ModuleManager has no instance or it is disabled, so callers must check for
     * null before calling shouldRender.
     */
    public static EntityDistanceModule active() {
        EntityDistanceModule m = ModuleManager.get(EntityDistanceModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    public boolean shouldRender(class_1297 entity, double distSq) {
        class_310 mc = class_310.method_1551();
        // field_1724, the method_1560 result and any entity passing method_5626 against field_1724
        // always render, ahead of the hide toggles and every distance limit.
        if (entity == mc.field_1724 || entity == mc.method_1560() || entity.method_5626(mc.field_1724))
            return true;

        // A stand is hidden only when method_5807 is false; stands where it is true skip this
        // return and go on to the distance check.
        if (hideArmorStands.on() && entity instanceof class_1531 stand && !stand.method_5807())
            return false;
        if (hideFrames.on() && entity instanceof class_1533)
            return false;

        double max;
        // The first matching test wins, so a class_1657 never reaches the later limits, and
        // class_1569 is tested before class_1308, so an entity that is both uses the hostile
        // limit.
        if (entity instanceof class_1657)
            max = players.get();
        else if (entity instanceof class_1569)
            max = hostile.get();
        else if (entity instanceof class_1308)
            max = passive.get();
        else if (entity instanceof class_1542 || entity instanceof class_1303)
            max = items.get();
        else
            max = other.get();
        // With players at 128 the limit is 16384, so distSq 16000 (about 126.5 blocks) renders and
        // 16900 (130 blocks) does not.
        return distSq <= max * max;
    }

    public boolean shouldRenderBlockEntity(double distSq) {
        // Same squared test with one limit for all block entities; the default 48 gives 2304.
        return distSq <= blockEntities.get() * blockEntities.get();
    }
}
