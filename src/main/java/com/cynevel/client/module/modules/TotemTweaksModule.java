package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Ease;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Replaces the totem pop animation with one of several styles, and scales the
 * totem while it is held.
 */
public class TotemTweaksModule extends Module {

	private static final class_1799 PREVIEW = new class_1799(class_1802.field_8288);

	// ── Settings ────────────────────────────────────────────────────────────

	private final Setting.Mode style = setting(new Setting.Mode("style", "Pop animation",
			"Smooth", "Vanilla", "Smooth", "Spin", "Bounce", "Rise", "None"));
	/** Multiplies the size of the whole pop. */
	private final Setting.Number popSize = setting(new Setting.Number("pop_size", "Pop size", 1.0, 0.1, 2.5, 0.05)
			.suffix("x"));
	private final Setting.Number popX = setting(new Setting.Number("pop_x", "Pop position X", 0, -1, 1, 0.02)
			.hint("-1 = left edge, 1 = right edge."));
	private final Setting.Number popY = setting(new Setting.Number("pop_y", "Pop position Y", 0, -1, 1, 0.02)
			.hint("-1 = bottom, 1 = top."));
	private final Setting.Number duration = setting(new Setting.Number("duration", "Duration", 1.6, 0.4, 4.0, 0.1)
			.suffix("s"));
	/** The totem held in your hand, as a multiple of normal size. */
	private final Setting.Number handSize = setting(new Setting.Number("hand_size", "Totem size in hand", 1.0, 0.3, 1.5, 0.05)
			.suffix("x"));
	/** Percentage of the pop particles to keep. */
	private final Setting.Number particles = setting(new Setting.Number("particles", "Pop particles", 100, 0, 200, 5)
			.suffix("%"));

	// ── Runtime ─────────────────────────────────────────────────────────────

	private class_1799 popItem = class_1799.field_8037;
	private long popStart = -1L;

	public TotemTweaksModule() {
		super("totemtweaks", "Totem Tweaks", "Change the totem pop animation.", Category.PVP, false);
	}

	public static TotemTweaksModule active() {
		TotemTweaksModule m = ModuleManager.get(TotemTweaksModule.class);
		return m != null && m.isEnabled() ? m : null;
	}

	/** A totem has been used; starts the pop animation with a copy of it. */
	public void onActivation(class_1799 stack) {
		popItem = stack.method_7972();
		popStart = System.nanoTime();
	}

	/** Scales the totem whenever it is held, not only right after the pop. */
	public float handScale(class_1799 stack) {
		return stack.method_31574(class_1802.field_8288) ? handSize.f() : 1f;
	}

	/** Fraction of the pop particles to keep. */
	public float particleFactor() {
		return particles.f() / 100f;
	}

	/**
	 * Applies the pop animation to {@code pose}. Returns the stack to render
	 * while the pop runs, {@code null} otherwise.
	 */
	public class_1799 transform(class_4587 pose) {
		if (popStart < 0 || popItem.method_7960() || style.is("None")) return null;
		// Progress through the pop as a fraction of the duration: 0.8s into a 1.6s pop gives p =
		// 0.5. Tied to wall-clock time, so it runs independently of the frame rate.
		float p = (System.nanoTime() - popStart) / 1e9f / duration.f();
		if (p >= 1f) {
			// Clearing the start time ends the pop, so later frames return null before doing any
			// timing maths.
			popStart = -1L;      // done
			return null;
		}
		// The aspect ratio is width over height, with the height floored at 1 so a minimised
		// window cannot divide by zero. A 1920x1080 window gives about 1.78.
		applyPose(pose, p, (float) class_310.method_1551().method_22683().method_4489()
				/ Math.max(1, class_310.method_1551().method_22683().method_4506()));
		return popItem;
	}

	private void applyPose(class_4587 pose, float p, float aspect) {
		float scale, spin, tiltZ, tiltX, lift;
		spin = tiltZ = tiltX = lift = 0;
		// Depth of the pop in front of the camera.
		float z;
		// Fades the pop out over the last part of the animation.
		float fade = 1f - Ease.inOutCubic(Ease.window(p, 0.82f, 0.18f));

		switch (style.get()) {
		case "Vanilla" -> {      // mimics the vanilla pop curve
			// A quintic in p. It is 0 at p = 0 and reaches exactly 1 at p = 1, since the
			// coefficients sum to 4 - 13.8 + 25.5 - 24.95 + 10.25 = 1.
			float y = 4f * p - 13.8f * p * p + 25.5f * p * p * p - 24.95f * p * p * p * p + 10.25f * p * p * p * p * p;
			scale = 0.8f;
			spin = Math.abs((float) Math.sin(y * Math.PI)) * 900f;
			tiltZ = 6f * (float) Math.cos(p * 8f);
			tiltX = tiltZ;
			z = -10f + 9f * (float) Math.sin(y * Math.PI);
			// This style keeps full size to the end instead of fading out.
			fade = 1f;
		}
		case "Spin" -> {         // snaps in while spinning
			float snap = Ease.window(p, 0f, 0.18f);
			float grow = Ease.outBack(snap);
			scale = 0.8f * grow * fade;
			spin = Ease.outCubic(p) * 720f;
			z = -4.2f;
		}
		case "Bounce" -> {       // drops in, over-shoots, settles, leaves
			float fly = Ease.window(p, 0f, 0.30f);
			scale = 0.8f * bounce(fly) * fade;
			z = -4.2f;
			lift = 0.12f * (float) Math.sin(p * Math.PI * 4f) * (1f - p);
			spin = 20f * (float) Math.sin(p * 6f);
		}
		case "Rise" -> {         // seeded low, rises to eye level, dissolves at the top
			z = -4.5f;
			float grow = Ease.window(p, 0f, 0.50f);
			float sink = Ease.window(p, 0.75f, 0.25f);
			lift = -1.6f + 2.2f * Ease.outCubic(grow) + 0.8f * sink;
			scale = 0.75f * fade;
			spin = 25f * (float) Math.sin(p * Math.PI * 2f);
		}
		default -> {             // Smooth: quick shoot up, long hang, easing collapse
			float shoot = Ease.window(p, 0f, 0.30f);
			float grow = Ease.outBack(shoot);
			// A slight bob.
			lift = 0.05f * (float) Math.sin(p * Math.PI * 2f);
			scale = 0.8f * fade;
			// One full turn over the first part of the pop, plus a small wobble.
			float turn = Ease.window(p, 0f, 0.45f);
			spin = 360f * Ease.outCubic(turn) + 12f * (float) Math.sin(p * 5f);
			tiltX = 4f * (float) Math.sin(p * 4f);
			z = -9f + 5f * grow;
		}
		}

		// where on screen it settles, as a fraction of the half-frame
		float sway = Math.abs(z) * 0.7f;
		// Order matters: translate, then scale, then rotate. This makes the pop spin about its own
		// centre, and the scale does not stretch the screen offset.
		pose.method_46416(popX.f() * sway * aspect, popY.f() * sway + lift, z);
		float s = scale * popSize.f();
		pose.method_22905(s, s, s);
		pose.method_22907(class_7833.field_40716.rotationDegrees(spin));
		pose.method_22907(class_7833.field_40714.rotationDegrees(tiltX));
		pose.method_22907(class_7833.field_40718.rotationDegrees(tiltZ));
	}

	/**
	 * A damped cosine. It overshoots past 1 and settles, and is clamped to exactly 1 once the
	 * window is complete, so the settled size holds without residual wobble.
	 */
	private static float bounce(float x) {
		if (x >= 1f) return 1f;
		return 1f - (float) (Math.cos(x * Math.PI * 3.5) * Math.exp(-x * 6.0));
	}

	// ── Settings preview ────────────────────────────────────────────────────
	// A flat approximation of the pop, drawn in the settings menu.

	@Override public boolean hasPreview() { return true; }
	@Override public int previewHeight() { return 80; }

	@Override
	public void renderPreview(class_332 g, int x, int y, int w, int h) {
		if (style.is("None")) return;
		// Loops on its own clock so it reads without needing to be triggered.
		float d = duration.f() + 0.5f;
		// The preview loops every duration + 0.5s. The last half second gives p >= 1 and draws
		// nothing, which leaves a short pause between loops.
		float p = Math.min(1f, (System.currentTimeMillis() % (long) (d * 1000f)) / 1000f / duration.f());
		if (p >= 1f) return;

		float fade = 1f - Ease.inOutCubic(Ease.window(p, 0.82f, 0.18f));
		float oy = 0f, squash = 1f;
		float s;
		switch (style.get()) {
		case "Vanilla" -> {
			s = 0.4f + 1.6f * (float) Math.sin(p * Math.PI);
			squash = (float) Math.cos(p * 30f);
		}
		case "Spin" -> {
			s = Ease.outBack(Ease.window(p, 0f, 0.18f)) * fade;
			float turn = Ease.outCubic(p);
			squash = (float) Math.cos(turn * Math.PI * 4f);
		}
		case "Bounce" -> {
			float fly = Ease.window(p, 0f, 0.30f);
			s = bounce(fly) * fade;
		}
		case "Rise" -> {
			float grow = Ease.outCubic(Ease.window(p, 0f, 0.50f));
			float sink = Ease.window(p, 0.75f, 0.25f);
			s = fade;
			oy = (1f - grow) * h * 0.6f - sink * h * 0.4f;
		}
		default -> {
			float grow = Ease.outBack(Ease.window(p, 0f, 0.30f));
			s = fade * grow;
			// Horizontal squash stands in for the turn.
			squash = (float) Math.cos(Ease.outCubic(Ease.window(p, 0f, 0.45f)) * Math.PI * 2f);
		}
		}

		// Enlarged so the 16px item is readable in the preview.
		s *= 2.2f * popSize.f();
		// Skips drawing when the item would be too small to see. This also covers a negative scale
		// from the outBack or bounce curves.
		if (s <= 0.01f) return;
		// The 12px margin keeps the 16px item, drawn at -8..8, from running past the preview box
		// at X = ±1. Screen Y grows downward, so popY is subtracted.
		float cx = x + w / 2f + popX.f() * (w / 2f - 12f);
		float cy = y + h / 2f - popY.f() * (h / 2f - 12f) + oy;

		g.method_51448().pushMatrix();
		g.method_51448().translate(cx, cy);
		// Width is scaled by |cos| to fake the turn seen edge-on. It is floored at 0.08 so the
		// item never collapses to zero width.
		g.method_51448().scale(s * Math.max(0.08f, Math.abs(squash)), s);
		g.method_51427(PREVIEW, -8, -8);
		g.method_51448().popMatrix();
	}
}
