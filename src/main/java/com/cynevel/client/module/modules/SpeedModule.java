/*
 * Estimates horizontal or full 3D speed from the player's position change between ticks and shows
 * it in a HUD text box, as blocks per second or km/h. tick keeps the previous position and player
 * to measure each step and smooths the result into speed. draw only formats the stored value.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_746;

/** Shows your speed, like a speedometer HUD. */
public class SpeedModule extends HudModule {

    private final Setting.Text label = setting(new Setting.Text(
            "label", "Label", "SPEED", 12, false, "none"));
    private final Setting.Bool vertical = setting(new Setting.Bool(
            "vertical", "Include vertical speed", false));
    private final Setting.Mode unit = setting(new Setting.Mode(
            "unit", "Unit", "blocks/s", "blocks/s", "km/h"));

    private class_243 lastPos;
    private class_746 lastPlayer;
    /**
     * Smoothed speed in blocks per second; it is not cleared when the player is gone, so the HUD
     * keeps showing the last value.
     */
    private double speed;

    public SpeedModule() {
        super("speed", "Speed", "Shows your speed.", false, 4, 120);
    }

    @Override
    public void tick(class_310 mc) {
        if (mc.field_1724 == null) {
            lastPos = null;
            return;
        }
        // A respawn or dimension change replaces the player without a tick in between, so a new
        // player starts from its own position too.
        if (mc.field_1724 != lastPlayer) { lastPlayer = mc.field_1724; lastPos = null; }
        class_243 pos = mc.field_1724.method_73189();
        if (lastPos != null) {
            double dx = pos.field_1352 - lastPos.field_1352;
            double dy = vertical.on() ? pos.field_1351 - lastPos.field_1351 : 0;
            double dz = pos.field_1350 - lastPos.field_1350;
            // Distance per tick times 20 gives blocks per second at 20 ticks a second; moving 0.28
            // blocks in one tick reads as 5.6 b/s.
            double bps = Math.sqrt(dx * dx + dy * dy + dz * dz) * 20;
            // Each tick moves 35% of the way toward the new reading, which damps jitter; starting
            // from 0 at a steady 5.6 b/s, it shows about 1.96 after one tick.
            speed += (bps - speed) * 0.35;
        }
        lastPos = pos;
    }

    @Override
    public void draw(class_332 ctx, class_327 tr, boolean editor) {
        // In the editor, a near-zero speed is replaced by 5.61 so the box shows a sample value.
        double value = editor && speed < 0.01 ? 5.61 : speed;
        // One block per second is 3.6 km/h when a block is taken as one meter.
        String text = unit.is("km/h")
                ? String.format(Locale.ROOT, "%.1f km/h", value * 3.6)
                : String.format(Locale.ROOT, "%.2f b/s", value);
        textBox(ctx, label.get(), text);
    }
}
