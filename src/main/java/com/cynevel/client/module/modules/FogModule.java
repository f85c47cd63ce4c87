/*
 * Changes fog colour and distances through two hooks that are given the camera, each acting only
 * when appliesTo accepts the camera's method_19334 type. tintColor moves each RGB channel towards
 * the setting by the setting's alpha. distances scales or pushes out entries of a float array,
 * using indices 0 and 1 for fluid cameras and 2 and 3 otherwise.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;

import net.minecraft.class_4184;
import net.minecraft.class_5636;

import org.joml.Vector4f;

/**
 * Custom fog.
 *
 * The colour lerps towards yours with the alpha of the setting, so a low
 * alpha is nearly nothing and a high one is basically your colour.
 */
public class FogModule extends Module {

    private final Setting.Bool customColor = setting(new Setting.Bool("custom_color", "Custom fog color", true));
    private final Setting.Color color = setting(new Setting.Color("color", "Fog color", 0xFF16161A, true)
            .theme(() -> 0xFF000000 | (Render.lerpColor(0xFF121216, Render.ACCENT, 0.18f) & 0xFFFFFF)))
            .hint("Lower opacity mixes it with the normal fog.")
            .visibleWhen(customColor::on);

    private final Setting.Mode distance = setting(new Setting.Mode("distance", "Fog distance", "Vanilla", "Vanilla", "Custom", "Off"));
    private final Setting.Number start = setting(new Setting.Number("start", "Fog start", 80, 0, 200, 5).suffix("%"))
            .hint("Compared to normal fog.")
            .visibleWhen(() -> distance.is("Custom"));
    private final Setting.Number end = setting(new Setting.Number("end", "Fog end", 120, 20, 300, 5).suffix("%"))
            .visibleWhen(() -> distance.is("Custom"));

    private final Setting.Bool fluids = setting(new Setting.Bool("fluids", "Also in water & lava", false))
            .hint("See clearly in water and lava.");

    public FogModule() {
        super("fog", "Custom Fog",
                "Change the fog or turn it off.", Category.WORLD, false);
    }

    public static FogModule active() {
        FogModule m = ModuleManager.get(FogModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    /**
     * field_27888 always qualifies; with fluids on, every other type except field_27887 qualifies
     * too.
     */
    private boolean appliesTo(class_4184 camera) {
        class_5636 type = camera.method_19334();
        return type == class_5636.field_27888 || (fluids.on() && type != class_5636.field_27887);
    }

    /** Tints the shader fog colour. */
    public void tintColor(Vector4f c, class_4184 camera) {
        if (!customColor.on() || !appliesTo(camera))
            return;
        int argb = color.color();
        // With alpha 0x80, a is about 0.5, so a channel at 0.2 with target 0.6 ends near 0.4; c.w
        // is left unchanged.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        c.x += (((argb >> 16) & 0xFF) / 255f - c.x) * a;
        c.y += (((argb >> 8) & 0xFF) / 255f - c.y) * a;
        c.z += (((argb) & 0xFF) / 255f - c.z) * a;
    }

    /** Scales or removes the fog distances in {@code d}. */
    public void distances(float[] d, class_4184 camera) {
        if (distance.is("Vanilla") || !appliesTo(camera))
            return;
        // Any accepted type other than field_27888 counts as fluid, which selects indices 0 and 1.
        boolean fluid = camera.method_19334() != class_5636.field_27888;
        if (distance.is("Off")) {
            // Off writes a very large finite distance to the selected pair instead of removing
            // entries.
            for (int i = fluid ? 0 : 2; i < (fluid ? 2 : 4); i++)
                d[i] = 10_000_000f;
            // Outside fluids the fifth distance is pushed out as well.
            if (!fluid)
                d[4] = Math.max(d[4], 10_000_000f);
            return;
        }
        // Percent becomes a factor: at start 80 a value of 64 becomes 51.2, and at end 120 a value
        // of 128 becomes 153.6; nothing keeps the new start below the new end.
        float startScale = start.f() / 100f;
        float endScale = end.f() / 100f;
        int a = fluid ? 0 : 2;
        d[a] *= startScale;
        d[a + 1] *= endScale;
    }
}
