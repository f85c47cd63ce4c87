package com.cynevel.client.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.class_3675;

/**
 * A single user-tunable option on a {@link com.cynevel.client.module.Module}.
 *
 * <p>Every setting carries an id + label, an optional hint and an optional
 * visibility condition, and converts its value to and from JSON.
 */
public abstract class Setting<T> {

	public final String id;
	public final String name;
	protected final T def;
	protected T value;

	private BooleanSupplier visible = () -> true;
	private Runnable onChange;
	private String hint;

	protected Setting(String id, String name, T def) {
		this.id = id;
		this.name = name;
		this.def = def;
		this.value = def;
	}

	/** The current value. */
	public T get() {
		return value;
	}

	public void set(T v) {
		// Equal values are ignored, so the change listener fires only on real changes. That
		// includes reset() when the value is already the default.
		if (Objects.equals(v, value)) return;
		value = v;
		if (onChange != null) onChange.run();
	}

	public void reset() {
		set(def);
	}

	/** Whether to draw this setting. Dependent settings hide when false. */
	public boolean visible() {
		return visible.getAsBoolean();
	}

	/** Whether this option is saved to disk. */
	public boolean persistent() {
		return true;
	}

	public String hint() {
		return hint;
	}

	// ── Fluent configuration ───────────────────────────────────────────────

	@SuppressWarnings("unchecked")
	public <S extends Setting<T>> S visibleWhen(BooleanSupplier v) {
		this.visible = v;
		// The unchecked cast lets chained calls keep the concrete subtype. It is correct only when
		// S matches the actual class.
		return (S) this;
	}

	@SuppressWarnings("unchecked")
	public <S extends Setting<T>> S onChange(Runnable r) {
		this.onChange = r;
		return (S) this;
	}

	@SuppressWarnings("unchecked")
	public <S extends Setting<T>> S hint(String h) {
		this.hint = h;
		return (S) this;
	}

	// ── Persistence ────────────────────────────────────────────────────────

	public abstract JsonElement toJson();

	public abstract void fromJson(JsonElement e);

	// ══════════════════════════════════════════════════════════════════════
	// Setting types
	// ══════════════════════════════════════════════════════════════════════

	/** An on/off switch. */
	public static final class Bool extends Setting<Boolean> {
		public Bool(String id, String name, boolean def) {
			super(id, name, def);
		}

		public boolean on() {
			return value;
		}

		public void toggle() {
			set(!value);
		}

		@Override public JsonElement toJson() { return new JsonPrimitive(value); }
		@Override public void fromJson(JsonElement e) { set(e.getAsBoolean()); }
	}

	/** A bounded numeric value, snapped to its step. */
	public static final class Number extends Setting<Double> {
		public final double min, max, step;
		private String suffix = "";
		private int decimals = -1; // -1 = auto from step

		public Number(String id, String name, double def, double min, double max, double step) {
			super(id, name, def);
			this.min = min;
			this.max = max;
			this.step = step;
		}

		public Number suffix(String s) {
			this.suffix = s;
			return this;
		}

		public Number decimals(int d) {
			this.decimals = d;
			return this;
		}

		public float f() { return value.floatValue(); }
		public int i() { return (int) Math.round(value); }

		@Override
		public void set(Double v) {
			// The value is clamped, snapped to the grid from min, then clamped again. The second
			// clamp is needed because rounding to a step can land past max when the range is not a
			// whole number of steps. Example: min 0.1, step 0.05, value 1.02 gives 0.1 + 18·0.05 =
			// 1.0.
			double c = Math.max(min, Math.min(max, v));
			if (step > 0) c = min + Math.round((c - min) / step) * step;
			super.set(Math.max(min, Math.min(max, c)));
		}

		/** Position of the value between min and max, 0..1. */
		public float fraction() {
			return (float) ((value - min) / (max - min));
		}

		public void setFraction(double f) {
			set(min + f * (max - min));
		}

		public String display() {
			// Automatic decimals come from the step: step 1 or more shows 0 decimals, 0.1 or more
			// shows 1, anything finer shows 2. Locale.ROOT keeps the decimal point a dot.
			int d = decimals >= 0 ? decimals : (step >= 1 ? 0 : step >= 0.1 ? 1 : 2);
			return String.format(Locale.ROOT, "%." + d + "f", value) + suffix;
		}

		@Override public JsonElement toJson() { return new JsonPrimitive(value); }
		@Override public void fromJson(JsonElement e) { set(e.getAsDouble()); }
	}

	/** An ARGB colour, optionally cycling (chroma) or following a theme. */
	public static final class Color extends Setting<Integer> {
		public final boolean alpha;
		private boolean chroma;
		private IntSupplier themeColor;
		private boolean followTheme;

		public Color(String id, String name, int argb, boolean alpha) {
			super(id, name, argb);
			this.alpha = alpha;
		}

		public boolean chroma() { return chroma; }
		public void setChroma(boolean c) { chroma = c; }

		/** Tell this colour to follow the given theme colour. */
		public Color theme(IntSupplier color) {
			this.themeColor = color;
			this.followTheme = true;
			return this;
		}

		public boolean hasTheme() { return themeColor != null; }
		public boolean followsTheme() { return followTheme && themeColor != null; }
		/**
		 * Theme-following can only be turned on when a theme colour exists, so followsTheme()
		 * never reaches a null supplier.
		 */
		public void setFollowTheme(boolean f) { followTheme = f && themeColor != null; }

		/** Choose an explicit colour — and stop following the theme. */
		public void pick(int argb) {
			followTheme = false;
			set(argb);
		}

		/** The colour this setting represents right now, before chroma. */
		public int base() {
			return followsTheme() ? themeColor.getAsInt() : value;
		}

		/** The colour to draw with right now, accounting for chroma cycling. */
		public int color() {
			int base = base();
			if (!chroma) return base;
			float[] hsv = rgbToHsv(base);
			float h = (System.currentTimeMillis() % 4000L) / 4000f;
			// The hue cycles once every 4 seconds. Saturation and value are floored so a grey or
			// dark base still shows visible colour. The base alpha is kept.
			return base & 0xFF000000 | hsvToRgb(h, Math.max(0.55f, hsv[1]), Math.max(0.75f, hsv[2])) & 0xFFFFFF;
		}

		@Override
		public void reset() {
			chroma = false;
			followTheme = themeColor != null;
			super.reset();
		}

		@Override
		public JsonElement toJson() {
			JsonObject o = new JsonObject();
			o.addProperty("argb", value);
			o.addProperty("chroma", chroma);
			if (themeColor != null) o.addProperty("theme", followTheme);
			return o;
		}

		@Override
		public void fromJson(JsonElement e) {
			if (e.isJsonObject()) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("argb")) set(o.get("argb").getAsInt());
				if (o.has("chroma")) chroma = o.get("chroma").getAsBoolean();
				// Without a "theme" key the colour follows the theme, if it has one.
				followTheme = themeColor != null && (!o.has("theme") || o.get("theme").getAsBoolean());
			} else {
				set(e.getAsInt());
			}
		}

		public static int hsvToRgb(float h, float s, float v) {
			return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
		}

		public static float[] rgbToHsv(int argb) {
			return java.awt.Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
		}
	}

	/** One choice out of a fixed list. */
	public static final class Mode extends Setting<String> {
		public final String[] modes;

		public Mode(String id, String name, String def, String... modes) {
			super(id, name, def);
			this.modes = modes;
		}

		public boolean is(String m) {
			return value.equals(m);
		}

		public int index() {
			// A value not in the list reads as index 0.
			for (int i = 0; i < modes.length; i++) if (modes[i].equals(value)) return i;
			return 0;
		}

		public void cycle(int dir) {
			set(modes[Math.floorMod(index() + dir, modes.length)]);
		}

		/** Map an old mode name to a new one on load (for renamed modes). */
		private final Map<String, String> aliases = new HashMap<>();

		public Mode alias(String oldName, String newName) {
			aliases.put(oldName, newName);
			return this;
		}

		@Override
		public JsonElement toJson() { return new JsonPrimitive(value); }

		@Override
		public void fromJson(JsonElement e) {
			// An unknown name, even after alias lookup, leaves the current value unchanged.
			String s = aliases.getOrDefault(e.getAsString(), e.getAsString());
			for (String m : modes) if (m.equals(s)) { set(m); return; }
		}
	}

	/** A free-text field. */
	public static final class Text extends Setting<String> {
		public final int maxLength;
		public final boolean secret; // masked
		public final String placeholder;

		public Text(String id, String name, String def, int maxLength, boolean secret, String placeholder) {
			super(id, name, def);
			this.maxLength = maxLength;
			this.secret = secret;
			this.placeholder = placeholder;
		}

		public Text(String id, String name, String def) {
			this(id, name, def, 32, false, "");
		}

		@Override public JsonElement toJson() { return new JsonPrimitive(value); }
		@Override public void fromJson(JsonElement e) { set(e.getAsString()); }
	}

	/** A key binding, stored as a GLFW key code; negative means none. */
	public static final class Key extends Setting<Integer> {
		public Key(String id, String name, int def) {
			super(id, name, def);
		}

		public String display() {
			if (value < 0) return "None";
			return class_3675.class_307.field_1668.method_1447(value).method_27445().getString();
		}

		@Override public JsonElement toJson() { return new JsonPrimitive(value); }
		@Override public void fromJson(JsonElement e) { set(e.getAsInt()); }
	}

	/**
	 * A pressable button rather than a stored value. Holds no state and is not
	 * persisted; runs an action and can reflect some outside state in its label.
	 */
	public static final class Action extends Setting<Void> {
		private final Supplier<String> label;
		public final Runnable action;

		public Action(String id, String name, Supplier<String> label, Runnable action) {
			// The value stays null. toJson returns null and persistent() is false, so callers must
			// check persistent() before saving.
			super(id, name, null);
			this.label = label;
			this.action = action;
		}

		public String label() { return label.get(); }

		@Override public boolean persistent() { return false; }
		@Override public JsonElement toJson() { return null; }
		@Override public void fromJson(JsonElement e) { }
	}

	/** A read-only line of text — a status readout with no value to store. */
	public static final class Label extends Setting<Void> {
		private final Supplier<String> text;

		public Label(String id, Supplier<String> text) {
			super(id, "", null);
			this.text = text;
		}

		public String text() { return text.get(); }

		@Override public boolean persistent() { return false; }
		@Override public JsonElement toJson() { return null; }
		@Override public void fromJson(JsonElement e) { }
	}
}
