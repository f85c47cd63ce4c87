package com.cynevel.client.module.modules;

import com.cynevel.client.SoulClient;
import com.cynevel.client.module.Module;
import com.cynevel.client.setting.Setting;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_12137;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Recolours the enchantment glint.
 *
 * <p>The glint render types draw whatever texture the texture manager holds under the two glint
 * ids. While the module is on, a tinted copy of each vanilla glint texture is registered under
 * those ids, the way HitColorModule repaints the overlay texture; turning it off releases them,
 * so the game loads the vanilla textures again on their next use. A colour change repaints the
 * copies in place.
 */
public class GlintColorModule extends Module {

    static final class_2960 ITEM = class_2960.method_60656("textures/misc/enchanted_glint_item.png");
    static final class_2960 ARMOR = class_2960.method_60656("textures/misc/enchanted_glint_armor.png");
    /**
     * The order here is the order the textures are read and installed.
     */
    private static final class_2960[] GLINTS = {ITEM, ARMOR};

    /**
     * tint() keeps the vanilla pixel's alpha, so the alpha byte of this colour has no effect on
     * the glint.
     */
    private final Setting.Color color = setting(new Setting.Color("color", "Glint color", 0xFF8F5CFF, false));

    /** The registered copies, with the vanilla pixels they are tinted from. */
    private final Map<class_2960, Tinted> installed = new LinkedHashMap<>();
    /** Set when the textures should be (re)built on the next tick. */
    private boolean pending = true;
    /** The colour last painted, so chroma and theme changes are picked up. */
    private int painted;
    /** Whether a resource reload was seen since the textures were built. */
    private boolean reloading;

    /**
     * The untouched vanilla pixels are kept so every repaint tints from them. Tinting the copy
     * again would compound, because a tinted pixel's brightest channel is lower than the
     * original's.
     */
    private record Tinted(class_1043 texture, int[] source) { }

    public GlintColorModule() {
        super("glint", "Glint Color", "Change the color of the enchantment glint.", Category.VISUAL, false);
    }

    @Override
    protected void onEnable() {
        // Built on the next tick rather than here: the module can be enabled while the config
        // loads, before the game's resources and textures exist.
        pending = true;
    }

    @Override
    protected void onDisable() {
        release(class_310.method_1551());
    }

    @Override
    public void tick(class_310 mc) {
        // Not while resources are (re)loading: the textures would be read from a half-loaded set.
        if (mc.method_18506() != null) {
            // Remembered so the copies are released and rebuilt once the reload has finished.
            reloading = true;
            return;
        }
        if (reloading) {
            // The copies outlive a reload, but were made from the previous packs' glint.
            reloading = false;
            // release sets pending, so install runs later in this same tick.
            release(mc);
        }
        if (pending) {
            install(mc);
        } else if (color.color() != painted) {
            // With nothing installed this does nothing, so a colour change before the first
            // install is only picked up by install itself.
            repaint();
        }
    }

    /** Reads each vanilla glint texture, tints a copy and registers it under the vanilla id. */
    private void install(class_310 mc) {
        // Cleared before any work, so a missing texture manager or an unreadable texture is not
        // retried every tick. It is retried only after the next release or enable.
        pending = false;
        class_1060 textures = mc.method_1531();
        if (textures == null) return;
        // Set before painting, so the next tick does not see a changed colour and repaint straight
        // away.
        painted = color.color();
        for (class_2960 id : GLINTS) {
            class_1011 image = read(mc, id);
            // An id whose texture cannot be read keeps the vanilla glint.
            if (image != null) install(textures, id, image);
        }
    }

    private void install(class_1060 textures, class_2960 id, class_1011 image) {
        int w = image.method_4307(), h = image.method_4323();
        // Copied row by row, in the same y * w + x order and pixel layout that paint() reads back.
        int[] source = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) source[y * w + x] = image.method_61940(x, y);
        }
        // The read image itself is painted in place and becomes the copy's pixels; source still
        // holds the untouched values.
        paint(image, source, painted);
        // The glint scrolls its UVs far outside 0..1, so the copy keeps the vanilla texture's
        // sampler (repeat, as its metadata sets it) instead of the dynamic texture's default.
        class_1044 current = textures.method_4619(id);
        // With no texture under the id, the sampler is null and the copy keeps the dynamic
        // texture's own default.
        class_12137 sampler = current != null ? current.method_75484() : null;
        class_1043 texture = new class_1043(() -> "SOUL glint " + id, image) {
            {
                // The instance initializer runs after the superclass constructor, so this
                // overrides whatever sampler the constructor set.
                if (sampler != null) this.field_63613 = sampler;
            }
        };
        // Registering replaces (and closes) the texture held under the id before.
        textures.method_4616(id, texture);
        // Keyed by id, so installing an id a second time replaces its entry.
        installed.put(id, new Tinted(texture, source));
    }

    /** The vanilla texture from the client's resources, or null when it cannot be read. */
    private static class_1011 read(class_310 mc, class_2960 id) {
        try {
            Optional<class_3298> resource = mc.method_1478().method_14486(id);
            if (resource.isEmpty()) return null;
            // try-with-resources closes the stream whether or not the image decodes.
            try (InputStream in = resource.get().method_14482()) {
                return class_1011.method_4309(in);
            }
        } catch (Exception e) {
            // Any failure, including a decode error, is logged and treated like a missing texture.
            SoulClient.LOGGER.warn("Could not read {} for the glint color", id, e);
            return null;
        }
    }

    /** Paints the copies again in the current colour and uploads them. */
    private void repaint() {
        painted = color.color();
        for (Tinted t : installed.values()) {
            class_1011 image = t.texture().method_4525();
            // A copy with no pixel buffer is skipped and keeps its last colour.
            if (image == null) continue;
            paint(image, t.source(), painted);
            // Painting only changes the image in memory; the GPU copy changes only after this
            // upload.
            t.texture().method_4524();
        }
    }

    /** Hands the ids back to the vanilla textures. */
    private void release(class_310 mc) {
        // Set even when nothing was installed, so the next tick always attempts a build.
        pending = true;
        if (installed.isEmpty()) return;
        class_1060 textures = mc.method_1531();
        // Without a texture manager, the entries are still dropped, so a later install starts from
        // an empty map.
        if (textures != null) installed.keySet().forEach(textures::method_4615);
        installed.clear();
    }

    private static void paint(class_1011 image, int[] source, int color) {
        int w = image.method_4307(), h = image.method_4323();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.method_61941(x, y, tint(source[y * w + x], color));
        }
    }

    /**
     * A glint pixel in the new colour. The glint is drawn additively, so a pixel's brightness is
     * how strongly it glows: the brightest channel of the vanilla pixel scales the new colour, and
     * the alpha is kept. Example: vanilla 0xFF8040CC (brightness 0xCC = 80 %) with 0xFFFF6A00
     * gives 0xFFCC5400.
     */
    static int tint(int source, int color) {
        // Shifts bind tighter than &, so each term is one channel from 0 to 255, and v is the
        // brightest of the three.
        int v = Math.max(source >> 16 & 0xFF, Math.max(source >> 8 & 0xFF, source & 0xFF));
        // Integer division rounds down. Example: 0x6A * 0xCC / 255 = 84.8, giving 0x54.
        int r = (color >> 16 & 0xFF) * v / 255;
        int g = (color >> 8 & 0xFF) * v / 255;
        int b = (color & 0xFF) * v / 255;
        // The alpha comes from the source and the colour's alpha is dropped. Each channel is at
        // most 255, so the OR never spills into a neighbouring channel.
        return source & 0xFF000000 | r << 16 | g << 8 | b;
    }
}
