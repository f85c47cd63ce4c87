package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Narrows the FOV while a key is held.
 *
 * <p>Scrolling while zoomed adjusts the zoom, and mouse sensitivity can be
 * lowered by {@code 1/sqrt} of the current zoom.
 */
public class ZoomModule extends Module {

	private final Setting.Key key = setting(new Setting.Key("zoom_key", "Zoom key", GLFW.GLFW_KEY_C))
			.hint("Hold to zoom.");
	private final Setting.Number factor = setting(new Setting.Number("factor", "Zoom", 4, 1.5, 15, 0.5).suffix("x"));
	private final Setting.Bool smooth = setting(new Setting.Bool("smooth", "Smooth zoom", true));
	private final Setting.Bool scroll = setting(new Setting.Bool("scroll", "Scroll to adjust", true));
	private final Setting.Bool sensitivity = setting(
			new Setting.Bool("sensitivity", "Lower sensitivity while zoomed", true));
	private final Setting.Bool cinematic = setting(
			new Setting.Bool("cinematic", "Cinematic camera while zoomed", false));

	/** Whether the key was down on the previous tick. */
	private boolean zooming;
	/** The smooth-camera option as it was when the zoom started, to put back after. */
	private boolean savedSmooth;
	/** Multiplier applied to {@link #factor}, changed by scrolling. */
	private float scrollMul = 1f;

	private float target = 1f;
	private float current = 1f;
	private long last = System.nanoTime();

	public ZoomModule() {
		super("zoom", "Zoom", "Hold a key to zoom in.", Category.UTILITY, true);
	}

	public static ZoomModule active() {
		ZoomModule m = ModuleManager.get(ZoomModule.class);
		return m != null && m.isEnabled() ? m : null;
	}

	@Override
	public void tick(class_310 mc) {
		// Not while a menu is open.
		boolean down = mc.field_1755 == null && key.get() >= 0
				&& class_3675.method_15987(mc.method_22683(), key.get());
		// Runs only on the tick the key goes down. Later ticks that are still held leave scrollMul
		// and the saved option alone.
		if (down && !zooming) {
			scrollMul = 1f;                  // each zoom starts at the set factor
			savedSmooth = mc.field_1690.field_1914;
			if (cinematic.on()) mc.field_1690.field_1914 = true;
		} else if (!down && zooming && cinematic.on()) {
			mc.field_1690.field_1914 = savedSmooth;
		}
		zooming = down;
		target = zooming ? (float) (factor.get() * scrollMul) : 1f;
	}

	@Override
	protected void onDisable() {
		if (zooming && cinematic.on()) {
			// Disabled mid-zoom: put the smooth-camera option back.
			class_310.method_1551().field_1690.field_1914 = savedSmooth;
		}
		zooming = false;
		current = 1f;
		target = 1f;
	}

	/** Moves toward the target zoom, then divides the FOV by it. */
	public float apply(float fov) {
		long now = System.nanoTime();
		// Elapsed time is capped at 0.1s, so after a long pause or the first call the zoom takes
		// one bounded step instead of jumping.
		float dt = Math.min(0.1f, (now - last) / 1e9f);
		last = now;

		// Eases toward the target with smooth zoom on, otherwise snaps to it.
		current = smooth.on() ? current + (target - current) * (1f - (float) Math.exp(-14f * dt)) : target;
		// Snaps the last fraction so current reaches the target exactly, and sensitivity returns
		// to 1.
		if (Math.abs(current - target) < 0.001f) current = target;
		return fov / current;
	}

	/** Mouse-sensitivity multiplier, or 1 when sensitivity scaling is off or not zoomed. */
	public double sensitivityFactor() {
		// At 4x zoom, sensitivity becomes 1/sqrt(4) = 0.5.
		return sensitivity.on() && current > 1.01f ? 1 / Math.sqrt(current) : 1;
	}

	/** Positive dy zooms in further, negative out. Consumed only while zooming. */
	public boolean onScroll(double dy) {
		if (!zooming || !scroll.on() || dy == 0) return false;
		// Each scroll notch multiplies the zoom by 1.15. The multiplier is kept within 0.25..4 of
		// the set factor, so the default 4x ranges from 1x to 16x.
		scrollMul = (float) Math.max(0.25, Math.min(4.0, scrollMul * Math.pow(1.15, dy)));
		target = (float) (factor.get() * scrollMul);
		return true;
	}
}
