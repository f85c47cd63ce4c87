/*
 * Holds overlay settings that rendering code elsewhere reads through active(), which returns null
 * when the module is disabled, so callers treat null as no change. The getters turn percentages
 * into fractions and match texture paths by substring.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

/**<p>Small overlay fixes:</p>
 * <ul>
 *   <li>Fire overlay too high, blocking your vision.</li>
 *   <li>Hurt camera shake sending your aim everywhere.</li>
 *   <li>The carved-pumpkin overlay.</li>
 * </ul>
 */
public class OverlayTweaksModule extends com.cynevel.client.module.Module {

    /**
     * Range 0 to 0.6 in steps of 0.02, returned unchanged by fireLowering().
     */
    private final Setting.Number fireHeight = setting(new Setting.Number("fire_height", "Fire overlay lowered", 0.3, 0, 0.6, 0.02))
            .hint("Moves the fire down so you can see.");
    private final Setting.Number fireOpacity = setting(new Setting.Number("fire_opacity", "Fire overlay opacity", 60, 0, 100, 5).suffix("%"));
    private final Setting.Number hurtTilt = setting(new Setting.Number("hurt_tilt", "Hurt camera tilt", 40, 0, 100, 5).suffix("%"));

    private final Setting.Bool pumpkin     = setting(new Setting.Bool("pumpkin", "Hide pumpkin overlay", true));
    private final Setting.Bool powderSnow = setting(new Setting.Bool("powder_snow", "Hide powder snow overlay", false));
    private final Setting.Bool vignette    = setting(new Setting.Bool("vignette", "Hide vignette", false));

    public OverlayTweaksModule() {
        super("overlays", "Overlay Tweaks", "Lower fire, less hurt shake, no pumpkin overlay.",
                Category.VISUAL, true);
    }

    public static OverlayTweaksModule active() {
        OverlayTweaksModule m = ModuleManager.get(OverlayTweaksModule.class);
        return m != null && m.isEnabled() ? m : null;
    }

    public float fireLowering() { return fireHeight.f(); }
    /**
     * Percent scaled to at most 0.9: 60% gives 0.6 × 0.9 = 0.54, 100% gives 0.9.
     */
    public float fireOpacity() { return fireOpacity.f() / 100f * 0.9f; }
    /**
     * 40% becomes 0.4.
     */
    public double hurtTilt() { return hurtTilt.get() / 100.0; }

    /**
     * True when an enabled toggle's name fragment occurs anywhere in the path; the vignette has
     * its own check in hideVignette.
     */
    public boolean hideOverlay(String texturePath) {
        if (pumpkin.on()     && texturePath.contains("pumpkinblur")) return true;
        if (powderSnow.on()  && texturePath.contains("powder_snow_outline")) return true;
        return false;
    }

    public boolean hideVignette() { return vignette.on(); }
}
