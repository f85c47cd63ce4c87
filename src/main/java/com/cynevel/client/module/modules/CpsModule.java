/*
 * Reads the left and right click counts from CpsTracker on every draw and shows them through
 * textBox with the label. Both counts are shown when right clicks are on, otherwise only the left
 * count.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.CpsTracker;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shows the player's click speed.
 */
public class CpsModule extends HudModule {

    private final Setting.Text label = setting(new Setting.Text("label", "Label", "CPS", 12, false, "none"));
    private final Setting.Bool right = setting(new Setting.Bool("right", "Show right clicks", true));

    public CpsModule() {
        super("cps", "CPS", "Shows your clicks per second.", true, 4, 24);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        // For example, 8 left and 3 right clicks show "8 | 3". With right clicks off, it shows
        // "8".
        String v = right.on()
                ? CpsTracker.left() + " | " + CpsTracker.right()
                : String.valueOf(CpsTracker.left());
        textBox(g, label.get(), v);
    }
}
