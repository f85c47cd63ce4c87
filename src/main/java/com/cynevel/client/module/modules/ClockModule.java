/*
 * Formats the current local time on every draw and passes it, with the optional label, to textBox.
 * The pattern is rebuilt each frame from the 24-hour and seconds settings.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the real-world clock.
 */
public class ClockModule extends HudModule {

    private final Setting.Bool h24 = setting(new Setting.Bool("24h", "24-hour time", false));
    private final Setting.Bool seconds = setting(new Setting.Bool("seconds", "Show seconds", false));
    private final Setting.Text label = setting(new Setting.Text("label", "Label", "", 12, false, "none"));

    public ClockModule() {
        super("clock", "Clock", "Shows the time.", false, 4, 64);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        // Unlike the chat timestamps, 12-hour mode here uses "hh", so hours are zero-padded: 9:05
        // shows as "09:05 AM".
        String pattern = (h24.on() ? "HH:mm" : "hh:mm")
                + (seconds.on() ? ":ss" : "") + (h24.on() ? "" : " a");
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern(pattern));
        textBox(g, label.get(), time);
    }
}
