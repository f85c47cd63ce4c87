package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the frame rate.
 */
public class FpsModule extends HudModule {

    private final Setting.Text label = setting(new Setting.Text("label", "Label", "FPS", 12, false, "none"));

    public FpsModule() {
        super("fps", "FPS", "Shows your frames per second.", true, 4, 4);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        // The client's own counter, updated once a second; the same source PerformanceHudModule
        // reads.
        int fps = class_310.method_1551().method_47599();
        // The count is the client's integer frame rate, drawn after the label. Example: label
        // "FPS" with 144.
        textBox(g, label.get(), String.valueOf(fps));
    }
}
