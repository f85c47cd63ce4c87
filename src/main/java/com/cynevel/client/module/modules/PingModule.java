/*
 * Shows round-trip latency in a labelled text box, preferring its own measurement over the
 * class_640 value. While live is on, tick sends a class_2935 stamped with method_658; onPong
 * receives that stamp back and stores the difference with its arrival time. draw uses the stored
 * value only while it is under five seconds old and otherwise falls back to the class_640 entry
 * for the local player. The measured fields are volatile, so what onPong writes is visible to draw
 * on another thread.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_156;
import net.minecraft.class_2935;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;

public class PingModule extends HudModule {
    private final Setting.Text label = setting(
            new Setting.Text("label", "Label", "PING", 12, false, "none"));
    private final Setting.Bool colored = setting(new Setting.Bool("colored", "Color by latency", true))
            .hint("Green, yellow or red.");
    private final Setting.Bool live = setting(new Setting.Bool("live", "Refresh every second", true))
            .hint("Tab list ping only updates every 30s.");
    // Round-trip time measured from our own ping requests, sent every second.
    private volatile long measured = -1;
    private volatile long measuredAt;
    private int ticks;

    public PingModule() {
        super("ping", "Ping", "Shows your ping.", false, 4, 44);
    }

    @Override
    public void tick(class_310 mc) {
        if (!live.on() || mc.method_1562() == null) return;
        // Every 20th tick sends one request, once a second at 20 ticks per second.
        if (++ticks % 20 != 0) return;
        mc.method_1562().method_52787(new class_2935(class_156.method_658()));
    }

    /** Called when a pong arrives, with the time its ping was sent, in ms. */
    public static void onPong(long sentAt) {
        PingModule m = ModuleManager.get(PingModule.class);
        // Pongs arriving while the module or live mode is off are dropped rather than stored.
        if (m == null || !m.isEnabled() || !m.live.on()) return;
        long now = class_156.method_658();
        // Rejects a zero or future stamp, so measured never goes negative; sent at 1000 and
        // received at 1045 gives 45 ms.
        if (sentAt > 0 && sentAt <= now) {
            m.measured = now - sentAt;
            m.measuredAt = now;
        }
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        class_310 mc = class_310.method_1551();
        // Without a world the editor shows a sample 42 ms and the HUD shows 0.
        long ping = editor ? 42 : 0;
        if (mc.method_1562() != null && mc.field_1724 != null) {
            // Use our own measurement while it is less than five seconds old
            if (live.on() && measured >= 0 && class_156.method_658() - measuredAt < 5000) {
                ping = measured;
            } else {
                class_640 info = mc.method_1562().method_2871(mc.field_1724.method_5667());
                if (info != null) ping = info.method_2959();
            }
        }
        // Under 80 ms is green, 80 to 159 yellow, 160 and up red.
        int color = !colored.on() ? textColor.color()
                : ping < 80 ? 0xFF7CF29A
                : ping < 160 ? 0xFFFFC857
                : 0xFFFF5A6A;
        textBox(g, label.get(), ping + " ms", color);
    }
}
