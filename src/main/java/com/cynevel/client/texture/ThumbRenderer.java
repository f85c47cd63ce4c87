/*
 * Paints a fixed-size ARGB preview into the px buffer: render picks a scene for the
 * StyleCollection value, the scene paints a gradient backdrop, soft glows, shadows, textured
 * isometric cubes or flat images, and render finishes with a vignette before wrapping px in an
 * Images.Tex. Every scene starts with background or vanillaSky, and both overwrite every pixel, so
 * each render call repaints the whole buffer. Textures are looked up first in the pack's files map
 * under assets/minecraft/textures and otherwise through the game's own resources. All drawing goes
 * through blend, which clips to the buffer and composites onto opaque pixels.
 */
package com.cynevel.client.texture;

import java.io.InputStream;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_7367;

/** Draws a 256x160 preview for a style pack from its textures, falling back to the vanilla ones. */
final class ThumbRenderer {

	/**
	 * Both render and sky always produce exactly W*H pixels, a 16:10 frame.
	 */
	static final int W = 256, H = 160;

	/**
	 * Cosine of 30 degrees, the horizontal half-width factor of an isometric cube; for r = 54 the
	 * cube spans about 46.8 pixels either side of its centre.
	 */
	private static final float COS30 = 0.8660254f;
	private final StyleCollection collection;
	private final Map<String, byte[]> files;
	/**
	 * Row-major, pixel (x, y) at index y * W + x; after the first background pass every entry is
	 * opaque.
	 */
	private final int[] px = new int[W * H];

	ThumbRenderer(StyleCollection collection, Map<String, byte[]> files) {
		this.collection = collection;
		this.files = files;
	}

	Images.Tex render() {
		switch (collection) {
			case STONE -> trio(tex("block/diamond_ore"), tex("block/stone"), tex("block/stone"), tex("block/redstone_ore"));
			case DEEPSLATE -> trio(tex("block/deepslate_diamond_ore"), tex("block/deepslate_top"), tex("block/deepslate"), tex("block/deepslate_redstone_ore"));
			case CRYSTAL -> crystal();
			case ANCHOR -> {
				background(0xFF1C1626, 0xFF0B0A10, 0x30A070FF);
				Images.Tex top = tex("block/respawn_anchor_top"), side = tex("block/respawn_anchor_side4");
				shadow(128, 136, 58);
				cube(128, 84, 54, top, side, side);
			}
			case GLOWSTONE -> {
				Images.Tex glow = tex("block/glowstone");
				// Without a glowstone texture a fixed colour is used; otherwise the texture's
				// average RGB gets alpha 0x50, which background reads as a bloom strength of about
				// 0.31.
				background(0xFF1E1A12, 0xFF0C0B08, glow == null ? 0x40FFC860 : (glow.average() & 0xFFFFFF) | 0x50000000);
				shadow(128, 136, 58);
				cube(128, 84, 54, glow, glow, glow);
			}
			case ARMOR -> armor();
			case SWORD -> pair("sword");
			case PICKAXE -> pair("pickaxe");
			case SNOW -> {
				background(0xFF161A22, 0xFF0A0C10, 0x30C8E0FF);
				Images.Tex side = tex("block/grass_block_snow");
				shadow(128, 136, 58);
				cube(128, 84, 54, tex("block/snow"), side, side);
			}
			case FIRE -> {
				background(0xFF1A110C, 0xFF0A0706, 0x40FF7A1A);
				Images.Tex nether = tex("block/netherrack"), fire = tex("block/fire_0");
				shadow(128, 146, 44);
				cube(128, 114, 38, nether, nether, nether);
				// The flames are drawn after the cube so they overlay it, covering x 84 to 172,
				// centred on 128.
				if (fire != null) image(fire, 84, 17, 88, 88);
			}
			case SKY -> vanillaSky();
			case INVENTORY -> inventory();
			default -> extras();
		}
		// Applied last so it darkens whatever the scene drew.
		vignette();
		return new Images.Tex(W, H, px);
	}

	// ------------------------------------------------------------------

	/** Two ore cubes either side of a larger stone cube in the middle. */
	private void trio(Images.Tex ore, Images.Tex stoneCap, Images.Tex stoneSide, Images.Tex ore2) {
		background(0xFF17171C, 0xFF0A0A0D, 0x22FFFFFF);
		shadow(128, 138, 90);
		cube(70, 96, 34, ore, ore, ore);
		cube(186, 96, 34, ore2, ore2, ore2);
		cube(128, 86, 44, stoneCap, stoneSide, stoneSide);
	}

	/** The end crystal: glass shells over a glowing core, on an obsidian block. */
	private void crystal() {
		background(0xFF1A1630, 0xFF0A0912, 0x38B070FF);
		Images.Tex tex = tex("entity/end_crystal/end_crystal"),
			obsidian = tex("block/obsidian");
		shadow(128, 150, 36);
		cube(128, 128, 26, obsidian, obsidian, obsidian);
		if (tex == null) return;
		// Scale from a 64-pixel-wide sheet layout; a 128-wide sheet gives s = 2, so an 8-pixel
		// face at (32, 0) is read as 16 pixels from (80, 0) for its top.
		float s = tex.w() / 64f;
		Images.Tex[] core = faces(tex, 32, 0, 8, s), glass = faces(tex, 0, 0, 8, s);
		// Drawn before the cubes so the halo sits behind them, tinted by the core's side colour.
		glow(128, 56, 58, core[1].average(), 0.5f);
		cube(128, 56, 24, core[0], core[1], core[2]);
		// The two glass shells (r 31 and 37) are blended over the core (r 24), so the core shows
		// through wherever the glass is translucent.
		cube(128, 56, 31, glass[0], glass[1], glass[2]);
		cube(128, 56, 37, glass[0], glass[1], glass[2]);
	}

	/** The three faces of a UV cube unwrapped in the crystal sheet's layout (top, side u, side v). */
	private static Images.Tex[] faces(Images.Tex t, int x, int y, int size, float s) {
		// At least one pixel, so a very small sheet still yields non-empty faces.
		int u = Math.max(1, Math.round(size * s));
		return new Images.Tex[] {
			t.sub(Math.round((x + size) * s), Math.round(y * s), u, u),
			t.sub(Math.round(x * s), Math.round((y + size) * s), u, u),
			t.sub(Math.round((x + size) * s), Math.round((y + size) * s), u, u),
		};
	}

	/** Helmet, chestplate, leggings and boots of one material side by side. */
	private void armor() {
		background(0xFF17171C, 0xFF0A0A0D, 0x22FFFFFF);
		// Stays netherite when the pack has no chestplate of any listed tier; tex then still falls
		// back to vanilla art.
		String tier = "netherite";
		for (String t : new String[] {"netherite", "diamond", "iron", "golden", "chainmail", "leather"})
			if (files.containsKey(asset("item/" + t + "_chestplate"))) {
				tier = t;
				break;
			}
		String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
		for (int i = 0; i < pieces.length; i++) {
			Images.Tex tex = tex("item/" + tier + "_" + pieces[i]);
			if (tex == null) continue;
			// Centres at 44, 100, 156 and 212, 56 pixels apart around 128.
			float cx = 128 + (i - 1.5f) * 56;
			shadow(cx, 112, 20);
			image(tex, cx - 24, 56, 48, 48);
		}
	}

	/** Two tiers of the same tool side by side. */
	private void pair(String kind) {
		background(0xFF17171C, 0xFF0A0A0D, 0x22FFFFFF);
		String main = "netherite", offhand = "diamond";
		for (String t : new String[] {"netherite", "diamond", "iron", "golden", "stone", "wooden"})
			if (files.containsKey(asset("item/" + t + "_" + kind))) {
				main = t;
				break;
			}
		// Second choice prefers diamond, skipping whichever tier became main.
		for (String t : new String[] {"diamond", "netherite", "iron", "golden"})
			if (!t.equals(main) && files.containsKey(asset("item/" + t + "_" + kind))) {
				offhand = t;
				break;
			}
		// Only reachable when main is diamond and no other tier was found: offhand defaulted to
		// diamond, so it becomes netherite.
		if (offhand.equals(main)) offhand = main.equals("diamond") ? "netherite" : "diamond";
		Images.Tex m = tex("item/" + main + "_" + kind),
			o = tex("item/" + offhand + "_" + kind);
		shadow(92, 130, 34);
		shadow(166, 130, 34);
		if (o != null) image(o, 130, 44, 72, 72);
		if (m != null) image(m, 56, 44, 72, 72);
	}

	/** The inventory screen, scaled to fit. */
	private void inventory() {
		background(0xFF17171C, 0xFF0A0A0D, 0x22FFFFFF);
		Images.Tex tex = texRaw("gui/container/inventory");
		if (tex == null) return;
		// Scale relative to a 256-wide sheet; the screen itself is the 176x166 region at its
		// top-left.
		float s = tex.w() / 256f;
		Images.Tex gui = tex.sub(0, 0, Math.round(176 * s), Math.round(166 * s));
		// Height 148 keeps the 176:166 aspect, giving width about 156.9, drawn from x about 49.5
		// and y 6.
		float h = 148, wd = h * 176 / 166;
		image(gui, 128 - wd / 2, (H - h) / 2, wd, h);
	}

	private void vanillaSky() {
		for (int y = 0; y < H; y++) {
			int c = lerp(0xFF6E9BFF, 0xFFC4DBFF, y / (float) H);
			for (int x = 0; x < W; x++) px[y * W + x] = c;
		}
		glow(196, 46, 40, 0xFFFFF4D0, 0.6f);
		// A 24x24 opaque square centred on the glow at (196, 46).
		for (int y = 34; y < 58; y++)
			for (int x = 184; x < 208; x++) blend(x, y, 0xFFFFF8E0);
	}

	/** Unknown pack: pack.png if there is one, otherwise a row of its own block and item art. */
	private void extras() {
		background(0xFF17171C, 0xFF0A0A0D, 0x22FFFFFF);
		// A pack.png at the root of the files map wins when it decodes to an image.
		Images.Tex own = Images.decode(files.get("pack.png"));
		if (own != null) {
			image(own, 80, 32, 96, 96);
			return;
		}
		int drawn = 0;
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			// At most three textures, chosen by the map's iteration order; cube centres are 58,
			// 128 and 198.
			if (drawn == 3) break;
			// Any namespace, but only files directly or deeper under textures/block or
			// textures/item.
			if (!e.getKey().matches("assets/[^/]+/textures/(block|item)/.*\\.png")) continue;
			Images.Tex t = Images.decode(e.getValue());
			if (t == null) continue;
			t = t.frame0();
			float cx = 128 + (drawn - 1) * 70;
			cube(cx, 84, 30, t, t, t);
			drawn++;
		}
	}

	/** Crop the lower half of an image to the thumbnail's 16:10, centred horizontally. */
	static Images.Tex sky(Images.Tex t) {
		// Uses only the lower half: h rows, with a width matching 16:10 over those rows but capped
		// by the image width; a 512x512 image gives h = 256, w = 409.6, u0 = 51.2.
		int h = t.h() / 2;
		float w = Math.min(t.w(), h * W / (float) H),
			u0 = t.w() / 2f - w / 2;
		int[] px = new int[W * H];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				px[y * W + x] = 0xFF000000 | t.at((int) (u0 + x * w / W), (int) (h + y * h / (float) H));
		return new Images.Tex(W, H, px);
	}

	// ------------------------------------------------------------------

	private static String asset(String file) {
		return "assets/minecraft/textures/" + file + ".png";
	}

	private Images.Tex tex(String pathInAssets) {
		Images.Tex t = texRaw(pathInAssets);
		return t == null ? null : t.frame0();
	}

	private Images.Tex texRaw(String pathInAssets) {
		Images.Tex t = Images.decode(files.get(asset(pathInAssets)));
		// The pack's own file takes priority; vanilla art is only read when the pack file is
		// absent or does not decode.
		return t != null ? t : vanilla("textures/" + pathInAssets + ".png");
	}

	private static Images.Tex vanilla(String path) {
		// A null stream or any exception while reading yields null, so a missing vanilla texture
		// just leaves that element out.
		try {
			class_7367<InputStream> stream = class_310.method_1551().method_45573()
				.method_14405(class_3264.field_14188, class_2960.method_60656(path));
			if (stream == null) return null;
			try (InputStream in = stream.get()) {
				return Images.decode(in.readAllBytes());
			}
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------
	//  Drawing
	// ------------------------------------------------------------------

	private void background(int top, int bottom, int bloom) {
		for (int y = 0; y < H; y++) {
			int c = lerp(top, bottom, y / (float) H);
			for (int x = 0; x < W; x++) px[y * W + x] = c;
		}
		// The bloom colour's alpha byte is the glow strength; 0x22 gives about 0.13.
		glow(W / 2f, 76, 110, bloom | 0xFF000000, ((bloom >>> 24) & 0xFF) / 255f);
	}

	private void glow(float cx, float cy, float r, int rgb, float alpha) {
		for (int y = (int) Math.max(0, cy - r); y < Math.min(H, cy + r); y++)
			for (int x = (int) Math.max(0, cx - r); x < Math.min(W, cx + r); x++) {
				float d = (float) Math.hypot(x - cx, y - cy) / r;
				if (d >= 1) continue;
				// Quadratic falloff from centre to rim: at half the radius the alpha is a quarter
				// of the peak.
				float a = (1 - d) * (1 - d) * alpha;
				blend(x, y, ((int) (a * 255) << 24) | (rgb & 0xFFFFFF));
			}
	}

	/** Flat ellipse under the block, so it stops looking like it is floating. */
	private void shadow(float cx, float cy, float w) {
		// The ellipse is 0.28 times as tall as it is wide, black, with alpha reaching 0x78 at its
		// centre.
		float hh = w * 0.28f;
		for (int y = (int) (cy - hh); y < cy + hh; y++)
			for (int x = (int) (cx - w); x < cx + w; x++) {
				// The loop bounds are not clamped, so off-buffer pixels are skipped here.
				if (x < 0 || y < 0 || x >= W || y >= H) continue;
				float d = (float) Math.hypot((x - cx) / w, (y - cy) / hh);
				if (d < 1) blend(x, y, (int) ((1 - d) * 0x78) << 24);
			}
	}

	/** Darken the corners. */
	private void vignette() {
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				float dx = (x - W / 2f) / (W / 2f), dy = (y - H / 2f) / (H / 2f);
				// Negative near the centre; at a corner (dx = dy = 1) d is 0.85, giving alpha
				// about 93.
				float d = dx * dx * 0.5f + dy * dy * 0.6f - 0.25f;
				if (d > 0) blend(x, y, ((int) (Math.min(1, d) * 110)) << 24);
			}
	}

	private void image(Images.Tex t, float x0, float y0, float dw, float dh) {
		// Shrinking in either dimension switches to four-sample averaging.
		boolean shrink = dw < t.w() || dh < t.h();
		for (int y = (int) Math.max(0, y0); y < Math.min(H, y0 + dh); y++)
			for (int x = (int) Math.max(0, x0); x < Math.min(W, x0 + dw); x++) {
				// Normalised coordinates of the destination pixel centre within the drawn
				// rectangle.
				float u = (x + 0.5f - x0) / dw, v = (y + 0.5f - y0) / dh;
				int c;
				if (shrink) {
					// Average four nearby samples when drawing smaller than the source.
					float dut = 0.25f / dw, dvt = 0.25f / dh;
					c = average(t.sample(u - dut, v - dvt), t.sample(u + dut, v - dvt),
						t.sample(u - dut, v + dvt), t.sample(u + dut, v + dvt));
				} else c = t.sample(u, v);
				blend(x, y, c);
			}
	}

	/**
	 * An isometric cube with a texture on each visible face, drawn with 3x3 sub-samples per pixel and
	 * a fixed shade per face. Nothing is drawn if any face texture is missing.
	 */
	private void cube(float cx, float cy, float r, Images.Tex top, Images.Tex left, Images.Tex right) {
		if (top == null || left == null || right == null) return;
		// a is the horizontal half-width and b the vertical half-height of the top diamond, whose
		// apex is at cy - r.
		float a = r * COS30, b = r / 2f;
		// Each face: origin x,y, then the two edge vectors (ax,ay) and (bx,by).
		float[][] faces = {
			{cx, cy - r, a, b, -a, b},
			{cx - a, cy - b, a, b, 0, r},
			{cx, cy, a, -b, 0, r},
		};
		Images.Tex[] tex = {top, left, right};
		float[] shade = {1f, 0.80f, 0.62f};
		int x0 = (int) Math.floor(cx - a), x1 = (int) Math.ceil(cx + a);
		int y0 = (int) Math.floor(cy - r), y1 = (int) Math.ceil(cy + r);
		final int S = 3; // 3x3 sub-samples
		for (int y = Math.max(0, y0); y < Math.min(H, y1); y++)
			for (int x = Math.max(0, x0); x < Math.min(W, x1); x++) {
				float ra = 0, rr = 0, rg = 0, rb = 0;
				for (int sy = 0; sy < S; sy++)
					for (int sx = 0; sx < S; sx++) {
						float px = x + (sx + 0.5f) / S, py = y + (sy + 0.5f) / S;
						for (int i = 0; i < 3; i++) {
							float[] f = faces[i];
							// Inverts the 2x2 matrix of the face's edge vectors so each sample
							// point is solved as origin + u*A + v*B.
							float det = f[2] * f[5] - f[3] * f[4];
							float dx = px - f[0], dy = py - f[1];
							float u = (dx * f[5] - dy * f[4]) / det, v = (f[2] * dy - f[3] * dx) / det;
							// Points outside this face's unit square try the next face; break
							// keeps the first face hit, in the order top, left, right.
							if (u < 0 || u >= 1 || v < 0 || v >= 1) continue;
							int c = tex[i].sample(u, v);
							float alpha = ((c >>> 24) & 0xFF) / 255f;
							ra += alpha;
							rr += ((c >> 16) & 0xFF) * shade[i] * alpha;
							rg += ((c >> 8) & 0xFF) * shade[i] * alpha;
							rb += (c & 0xFF) * shade[i] * alpha;
							break;
						}
					}
				// No coverage leaves the pixel untouched; otherwise alpha is the covered fraction
				// of the nine samples times their mean alpha, and colour is the alpha-weighted
				// mean.
				if (ra <= 0) continue;
				int out = ((int) (ra / (S * S) * 255) << 24)
					| ((int) (rr / ra) << 16) | ((int) (rg / ra) << 8) | (int) (rb / ra);
				blend(x, y, out);
			}
	}

	private void blend(int x, int y, int src) {
		if (x < 0 || y < 0 || x >= W || y >= H) return;
		int sa = (src >>> 24) & 0xFF;
		// Zero alpha is a no-op and full alpha overwrites, skipping the float mix.
		if (sa == 0) return;
		int i = y * W + x;
		if (sa == 255) {
			px[i] = src;
			return;
		}
		int dst = px[i];
		float k = sa / 255f;
		int r = (int) (((src >> 16) & 0xFF) * k + ((dst >> 16) & 0xFF) * (1 - k));
		int g = (int) (((src >> 8) & 0xFF) * k + ((dst >> 8) & 0xFF) * (1 - k));
		int b = (int) ((src & 0xFF) * k + (dst & 0xFF) * (1 - k));
		// The result is always opaque, since the backdrop is.
		px[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private static int average(int... cs) {
		int a = 0, r = 0, g = 0, b = 0;
		for (int c : cs) {
			int ca = (c >>> 24) & 0xFF;
			a += ca;
			r += ((c >> 16) & 0xFF) * ca;
			g += ((c >> 8) & 0xFF) * ca;
			b += (c & 0xFF) * ca;
		}
		// All-transparent input gives fully transparent black rather than dividing by zero.
		if (a == 0) return 0;
		// Alpha is the plain mean; colour channels are weighted by each sample's alpha.
		return ((a / cs.length) << 24) | ((r / a) << 16) | ((g / a) << 8) | (b / a);
	}

	/**
	 * Interpolates RGB only and always returns an opaque colour; t = 0 gives a and t = 1 gives b.
	 */
	private static int lerp(int a, int b, float t) {
		int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
		int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
		int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
		return 0xFF000000 | (r << 16) | (g << 8) | bl;
	}
}
