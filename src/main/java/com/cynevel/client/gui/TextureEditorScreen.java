/*
 * A full-screen pixel editor for the textures of one style collection. Each editable part is
 * loaded as an in-memory image, from the base pack's zip first and otherwise from the game's own
 * resources. The user can paint, erase, flood-fill and sample colours on a zoomable, pannable
 * canvas, and the result is written out as a resource-pack zip. Every frame rebuilds the list of
 * clickable rectangles that the mouse handler searches, so input always matches the layout drawn
 * last. Painting changes the working image directly, and refresh() copies it into the texture
 * registered under viewId, which the canvas draws.
 */
package com.cynevel.client.gui;

import com.cynevel.client.SoulClient;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.texture.EditableTextures;
import com.cynevel.client.texture.StyleCollection;
import com.cynevel.client.texture.StylePack;
import com.cynevel.client.texture.TextureLibrary;
import com.cynevel.client.texture.Thumbnails;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class TextureEditorScreen extends class_437 {
    /**
     * The declaration order matters: the render loop pairs Tool.values() with its label array by
     * index and lays the tools out two per row.
     */
    private enum Tool { PENCIL, ERASER, FILL, PICKER }

    private final class_437 parent;
    private final StyleCollection collection;
    private final StylePack base;
    /**
     * True when the base is a user pack rather than a builtin one; save() then overwrites
     * base.source() instead of creating a new file under the custom directory.
     */
    private final boolean inPlace;
    /**
     * load() drops every entry whose image could not be obtained, so each remaining entry has an
     * image in images until the screen closes, and current indexes into this list.
     */
    private final List<EditableTextures.Entry> entries;

    // Editing state: every part is a live image plus the .mcmeta it came with.
    private final Map<String, class_1011> images = new LinkedHashMap<>();
    /**
     * Raw .mcmeta bytes keyed by part path and copied unchanged into the saved zip; they are taken
     * only from the same source the image came from.
     */
    private final Map<String, byte[]> metas = new HashMap<>();
    /**
     * Parts changed since the screen opened; this drives the dot in the part list and, when there
     * is no base, decides which parts save() writes.
     */
    private final Set<String> edited = new HashSet<>();
    /**
     * Per part path, a stack of full pixel arrays in row-major order (index y*w+x); pushUndo keeps
     * at most 60 of them, dropping the oldest.
     */
    private final Map<String, Deque<int[]>> undo = new HashMap<>();
    private final Map<String, Deque<int[]>> redo = new HashMap<>();
    private int current;
    private Tool tool = Tool.PENCIL;
    private final Setting.Color color = new Setting.Color("brush", "Brush", 0xFFFFFFFF, true);
    /**
     * Ordered most recent first and trimmed to 8 by remember(), which fills the 4 by 2 swatch
     * grid.
     */
    private final List<Integer> recent = new ArrayList<>(List.of(0xFFFFFFFF, 0xFF000000, 0xFFE5383B,
            0xFF3DDC97, 0xFF4F8DFF, 0xFFFFC857, 0xFFB57CFF, 0xFF8A8A92));
    /**
     * While a picker is open, over() reports nothing as hovered, clicks go only to the picker and
     * scrolling is ignored.
     */
    private ColorPicker picker;

    private String name;
    private boolean nameFocused;

    // Preview and canvas.
    private class_1043 view;
    private class_2960 viewId;
    /**
     * Screen units per image pixel in the scaled layout; a negative value tells canvas() to fit
     * the image again on its next draw.
     */
    private float zoom = -1;
    /**
     * Offset of the image centre from the canvas centre, in layout units.
     */
    private float panX, panY;
    private boolean painting, panning, space;
    private double lastMx, lastMy;
    /**
     * Snapshot taken on mouse-down before the first paint and pushed on release, so a whole drag
     * becomes a single undo step.
     */
    private int[] stroke;
    /**
     * Image pixel under the mouse, set by canvas() each frame and -1 when outside; mouseClicked
     * relies on the value from the last frame.
     */
    private int hoverX = -1, hoverY = -1;

    /**
     * Layout runs in unscaled units; the input handlers divide mouse coordinates by this factor so
     * they match the drawn rectangles.
     */
    private float ui = 1;
    private int vw, vh, wx, wy, ww, wh;
    /**
     * Canvas rectangle from the last frame, kept so the drag and scroll handlers can rebuild the
     * image origin.
     */
    private float cx1, cy1, cx2, cy2;
    private long last = System.nanoTime();
    private float dt;
    private final Map<String, Float> anims = new HashMap<>();
    /**
     * A clickable rectangle and its action; hits is cleared and refilled every frame.
     */
    private record Hit(float x1, float y1, float x2, float y2, Runnable r) {}
    private final List<Hit> hits = new ArrayList<>();

    /**
     * The default name is the base's name when editing in place, the base's name plus " edit" for
     * a builtin base, and "My " plus the lower-cased collection label when there is no base.
     * load() runs here, so images exist before the first frame.
     */
    public TextureEditorScreen(class_437 parent, StyleCollection collection, StylePack base) {
        super(class_2561.method_43470("SOUL texture editor"));
        this.parent = parent;
        this.collection = collection;
        this.base = base;
        this.inPlace = base != null && !base.builtin();
        this.entries = EditableTextures.of(collection);
        this.name = inPlace ? base.name()
                : (base != null ? base.name() + " edit" : "My " + collection.label.toLowerCase(Locale.ROOT));
        load();
    }

    private void load() {
        class_3300 rm = minecraft().method_1478();
        Path zip = base == null ? null : base.source();
        // A null resource is allowed in try-with-resources and simply isn't closed, so with no
        // readable base zip every part comes from the game. An exception outside the inner catch
        // ends the loop, and removeIf below then drops the parts that were never reached.
        try (ZipFile z = zip != null && Files.exists(zip) ? new ZipFile(zip.toFile()) : null) {
            for (EditableTextures.Entry e : entries) {
                class_1011 img = null;
                ZipEntry ze = z == null ? null : z.getEntry(e.file());
                if (ze != null) {
                    // A part that can't be read from the zip falls back to the game's own, like a
                    // missing one, so the parts after it still load.
                    try (var in = z.getInputStream(ze)) { img = class_1011.method_4309(in); }
                    catch (Exception ex) { SoulClient.LOGGER.warn("Could not read {} from {}", e.file(), zip, ex); }
                    // The .mcmeta is taken from the zip only when the image itself came from
                    // there, so an image and its metadata never come from different sources.
                    ZipEntry me = z.getEntry(e.file() + ".mcmeta");
                    if (me != null && img != null) try (var in = z.getInputStream(me)) { metas.put(e.path(), in.readAllBytes()); }
                }
                if (img == null) {
                    class_2960 id = class_2960.method_60656("textures/" + e.path() + ".png");
                    var res = rm.method_14486(id);
                    // Parts the game doesn't provide are skipped here and removed from entries at
                    // the end.
                    if (res.isEmpty()) continue;
                    try (var in = res.get().method_14482()) { img = class_1011.method_4309(in); }
                    var meta = rm.method_14486(class_2960.method_60656("textures/" + e.path() + ".png.mcmeta"));
                    if (meta.isPresent()) try (var in = meta.get().method_14482()) { metas.put(e.path(), in.readAllBytes()); }
                }
                images.put(e.path(), img);
            }
        } catch (Exception ex) {
            SoulClient.LOGGER.warn("Could not load textures to edit", ex);
        }
        // Keeps the rule that every entry has a loaded image, which image(), snapshot() and the
        // drawing code depend on.
        entries.removeIf(e -> !images.containsKey(e.path()));
    }

    private static class_310 minecraft() { return class_310.method_1551(); }

    /**
     * Returns null only when no parts loaded at all.
     */
    private class_1011 image() { return entries.isEmpty() ? null : images.get(entries.get(current).path()); }

    // --- Saving ------------------------------------------------------------

    private void save() {
        // The name is trimmed and reduced to a slug: "  My Pack! " becomes clean "My Pack!",
        // lower-cased to "my pack!", runs of other characters become "_" giving "my_pack_", and
        // the edge underscore is stripped to "my_pack".
        String clean = name.trim().isEmpty() ? "My " + collection.label.toLowerCase(Locale.ROOT) : name.trim();
        String slug = clean.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        // A name made only of symbols, such as "!!!", leaves an empty slug.
        if (slug.isEmpty()) slug = "style";
        Path target = inPlace ? base.source()
                : TextureLibrary.customDir().resolve(collection.id + "_" + slug + ".zip");
        // A new pack never overwrites an existing file: if <id>_my_pack.zip exists it tries _2,
        // then _3, and so on. An in-place save keeps base.source().
        int i = 2;
        while (!inPlace && Files.exists(target)) {
            target = TextureLibrary.customDir().resolve(collection.id + "_" + slug + "_" + i + ".zip");
            i++;
        }
        // Writing goes to a ".part" sibling and is moved over the target only after it completes,
        // so a failure partway leaves the target untouched.
        Path tmp = target.resolveSibling(target.getFileName() + ".part");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            // Backslashes are removed and double quotes turned into single ones, so the name
            // cannot end the JSON string early.
            String desc = clean.replace("\\", "").replace("\"", "'");
            out.write(("{\"pack\": {\"description\": \"" + desc + " - SOUL\", \"pack_format\": 75, \"min_format\": 65, \"max_format\": 9999}}")
                    .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            for (EditableTextures.Entry e : entries) {
                class_1011 img = images.get(e.path());
                // With a base, every part is written so the zip stands complete on its own; with
                // no base, only edited parts are written and the rest stay the game's own.
                if (img == null || base == null && !edited.contains(e.path())) continue;
                // The image is written to a temporary PNG file and its bytes copied into the zip
                // entry; the finally block removes the file even when writing fails.
                Path png = Files.createTempFile("soul_tex", ".png");
                try {
                    img.method_4314(png);
                    out.putNextEntry(new ZipEntry(e.file()));
                    out.write(Files.readAllBytes(png));
                    out.closeEntry();
                } finally {
                    Files.deleteIfExists(png);
                }
                byte[] meta = metas.get(e.path());
                if (meta != null) {
                    out.putNextEntry(new ZipEntry(e.file() + ".mcmeta"));
                    out.write(meta);
                    out.closeEntry();
                }
            }
        } catch (Exception ex) {
            SoulClient.LOGGER.warn("Could not save texture style", ex);
            try { Files.deleteIfExists(tmp); } catch (Exception ignored) {}
            Toasts.show("Textures", "Couldn't save the style", false);
            return;
        }
        try {
            // REPLACE_EXISTING is what lets an in-place save replace the base zip.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ex) {
            Toasts.show("Textures", "Couldn't save the style", false);
            return;
        }
        TextureLibrary.scan();
        // The library id is "custom/" plus the file name without ".zip", so saving to
        // <id>_my_pack.zip looks up custom/<id>_my_pack after the rescan.
        StylePack p = TextureLibrary.byId("custom/" + target.getFileName().toString().replaceFirst("\\.zip$", ""));
        if (p != null) {
            // The cached thumbnail is dropped so the pack's preview is rebuilt from the new
            // contents before the pack is applied.
            Thumbnails.forget(p);
            TextureLibrary.apply(collection, p);
            TextureLibrary.requestReload();
        }
        edited.clear();
        Toasts.show("Textures", "Saved " + clean, true);
        // Closing through the overridden method frees every image and the preview texture, so the
        // screen cannot be used after a successful save.
        method_25419();
    }

    // --- Undo --------------------------------------------------------------

    private void pushUndo(int[] before) {
        String key = entries.get(current).path();
        undo.computeIfAbsent(key, k -> new ArrayDeque<>()).push(before);
        redo.computeIfAbsent(key, k -> new ArrayDeque<>()).clear();
        if (undo.get(key).size() > 60) undo.get(key).removeLast();
    }

    /**
     * Copies the current image into a row-major array, one int per pixel; it needs a current
     * image, which callers ensure by checking entries or hover.
     */
    private int[] snapshot() {
        class_1011 img = image();
        int w = img.method_4307();
        int h = img.method_4323();
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) px[y * w + x] = img.method_61940(x, y);
        return px;
    }

    private void restore(int[] px) {
        class_1011 img = image();
        int w = img.method_4307();
        // Reverses the row-major layout using the current image's width: with w = 16, index 35
        // goes to x 3, y 2. The array must come from an image of the same size.
        for (int i = 0; i < px.length; i++) img.method_61941(i % w, i / w, px[i]);
        refresh();
    }

    /**
     * back = true undoes and false redoes. The current state is pushed onto the opposite stack
     * before restoring, so every step can be reversed again.
     */
    private void undo(boolean back) {
        if (entries.isEmpty()) return;
        String key = entries.get(current).path();
        Deque<int[]> from = back ? undo.computeIfAbsent(key, k -> new ArrayDeque<>())
                : redo.computeIfAbsent(key, k -> new ArrayDeque<>());
        if (from.isEmpty()) return;
        (back ? redo : undo).computeIfAbsent(key, k -> new ArrayDeque<>()).push(snapshot());
        restore(from.pop());
    }

    // --- Painting ----------------------------------------------------------

    private void paintAt(int px, int py) {
        class_1011 img = image();
        // Coordinates off the image are ignored, which lets drag interpolation pass through points
        // outside it.
        if (img == null || px < 0 || py < 0 || px >= img.method_4307() || py >= img.method_4323()) return;
        switch (tool) {
            case PENCIL -> img.method_61941(px, py, color.base());
            case ERASER -> img.method_61941(px, py, 0);
            case FILL -> fill(img, px, py, img.method_61940(px, py), color.base());
            // The picker returns early, so sampling neither marks the part edited nor refreshes
            // the texture.
            case PICKER -> { pick(img.method_61940(px, py)); return; }
        }
        edited.add(entries.get(current).path());
        refresh();
    }

    /** Takes a colour into the brush and into the recents row. */
    private void pick(int argb) {
        // Fully transparent colours are ignored, so sampling an empty pixel leaves the brush
        // unchanged.
        if ((argb >>> 24 & 0xff) == 0) return;
        color.pick(argb);
        remember(argb);
    }

    private void remember(int argb) {
        // Integer.valueOf forces remove(Object) rather than remove(int index). Removing first
        // moves a repeated colour to the front instead of listing it twice.
        recent.remove(Integer.valueOf(argb));
        recent.add(0, argb);
        while (recent.size() > 8) recent.remove(recent.size() - 1);
    }

    /**
     * A 4-connected flood fill driven by a queue. A pixel is painted only while it still holds
     * `from`, so each pixel changes once and the queue drains. The early return is required,
     * because with from == to painted pixels would keep matching and neighbours would be queued
     * forever.
     */
    private static void fill(class_1011 img, int x0, int y0, int from, int to) {
        if (from == to) return;
        int w = img.method_4307();
        int h = img.method_4323();
        Deque<int[]> q = new ArrayDeque<>();
        q.add(new int[]{x0, y0});
        while (!q.isEmpty()) {
            int[] p = q.poll();
            int x = p[0];
            int y = p[1];
            if (x < 0 || y < 0 || x >= w || y >= h || img.method_61940(x, y) != from) continue;
            img.method_61941(x, y, to);
            q.add(new int[]{x + 1, y});
            q.add(new int[]{x - 1, y});
            q.add(new int[]{x, y + 1});
            q.add(new int[]{x, y - 1});
        }
    }

    private void refresh() {
        class_1011 img = image();
        if (img == null) return;
        // When a texture of the same size already exists, its own image receives a copy of the
        // working pixels and is updated, with no new registration.
        if (view != null && view.method_4525() != null && view.method_4525().method_4307() == img.method_4307()
                && view.method_4525().method_4323() == img.method_4323()) {
            view.method_4525().method_4317(img);
            view.method_4524();
            return;
        }
        if (viewId == null) viewId = SoulClient.id("editor/view");
        // Otherwise, on first use or after switching to a part of a different size, a copy of the
        // image is registered under the same viewId. The working image itself is never handed to
        // the texture.
        class_1011 copy = new class_1011(img.method_4307(), img.method_4323(), true);
        copy.method_4317(img);
        view = new class_1043(viewId::toString, copy);
        minecraft().method_1531().method_4616(viewId, view);
    }

    private void select(int i) {
        current = i;
        // A negative zoom makes the next canvas draw fit and centre the newly selected part.
        zoom = -1;
        refresh();
    }

    // --- Layout and drawing ------------------------------------------------

    private float anim(String key, boolean on) {
        // Eases a 0..1 value per key toward on or off; button keys are built from the label, so
        // two buttons with the same label share one animation.
        float v = Ease.approach(anims.getOrDefault(key, 0f), on ? 1 : 0, 18, dt);
        anims.put(key, v);
        return v;
    }

    private boolean over(double mx, double my, float x1, float y1, float x2, float y2) {
        return picker == null && mx >= x1 && my >= y1 && mx < x2 && my < y2;
    }

    private void button(class_332 g, String label, float x1, float y1, float x2, float y2,
                Ui.Style style, int mx, int my, Runnable r) {
        Ui.button(g, label, x1, y1, x2, y2, style, anim("b_" + label, over(mx, my, x1, y1, x2, y2)), 1f);
        hits.add(new Hit(x1, y1, x2, y2, r));
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float pt) { }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float pt) {
        long now = System.nanoTime();
        // Capped at 0.1 s so that a long pause between frames doesn't make animations jump.
        dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        if (field_22787.field_1687 == null) SoulBackground.render(g, field_22789, field_22790);
        g.method_25294(0, 0, field_22789, field_22790, 0xB0000000);
        // The constructor never calls refresh(), so the preview texture is created on the first
        // frame.
        if (view == null) refresh();

        ui = ClientSettingsModule.menuScale();
        vw = Math.round(field_22789 / ui);
        vh = Math.round(field_22790 / ui);
        int mx = (int) (mouseX / ui);
        int my = (int) (mouseY / ui);
        // The window is clamped between 420x260 and 780x460 with a 14-unit margin on each side;
        // for vw = 640 the width is min(780, 612) = 612.
        ww = Math.max(420, Math.min(780, vw - 28));
        wh = Math.max(260, Math.min(460, vh - 28));
        wx = (vw - ww) / 2;
        wy = (vh - wh) / 2;
        hits.clear();

        g.method_51448().pushMatrix();
        g.method_51448().scale(ui, ui);
        Ui.window(g, wx, wy, wx + ww, wy + wh, 1f);
        Ui.title(g, "Texture editor", collection.label + (base != null ? "  ·  from " + base.name() : ""), wx + 16, wy + 14, 1f);

        // Top row: name, save, cancel.
        float bx2 = wx + ww - 16;
        float sw = Ui.buttonWidth("Save");
        float cw = Ui.buttonWidth("Cancel");
        button(g, "Save", bx2 - sw, wy + 16, bx2, wy + 32, Ui.Style.PRIMARY, mx, my, this::save);
        button(g, "Cancel", bx2 - sw - 6 - cw, wy + 16, bx2 - sw - 6, wy + 32, Ui.Style.SECONDARY, mx, my, this::method_25419);
        float nx2 = bx2 - sw - 12 - cw;
        float nx1 = nx2 - 150;
        Ui.field(g, nx1, wy + 16, nx2, wy + 32, nameFocused, 1f);
        // now / 500 ms changes parity every half second, so the caret blinks while the field has
        // focus.
        boolean caret = nameFocused && (now / 500_000_000L) % 2 == 0;
        Text.draw(g, Text.fit(name, Math.round(nx2 - nx1 - 18), false) + (caret ? "|" : ""),
                Math.round(nx1 + 8), Math.round(wy + 20), Render.TEXT);
        hits.add(new Hit(nx1, wy + 16, nx2, wy + 32, () -> nameFocused = true));

        Ui.divider(g, wx + 14, wy + 44, wx + ww - 14, 1f);

        // Left column: the part list.
        float lx1 = wx + 12;
        float lx2 = wx + 150;
        float ly = wy + 54;
        Ui.caps(g, "Textures", lx1 + 2, ly, Render.TEXT_DIM);
        ly += 12;
        for (int i = 0; i < entries.size(); i++) {
            EditableTextures.Entry e = entries.get(i);
            float y1 = ly;
            float y2 = ly + 18;
            // Parts that don't fit in the window are not drawn and can't be clicked; the list does
            // not scroll.
            if (y2 > wy + wh - 10) break;
            boolean on = i == current;
            Ui.navBackground(g, lx1, y1, lx2, y2, anim("t_" + i, over(mx, my, lx1, y1, lx2, y2)), on ? 1 : 0, 1f);
            String label = e.label() + (edited.contains(e.path()) ? " •" : "");
            Text.draw(g, Text.fit(label, Math.round(lx2 - lx1 - 14), false), Math.round(lx1 + 8), Math.round(y1 + 5),
                    on ? Render.TEXT : Render.TEXT_DIM);
            int idx = i;
            hits.add(new Hit(lx1, y1, lx2, y2, () -> select(idx)));
            ly += 20;
        }

        // Right column: tools, colour, recents, reset.
        float tx1 = wx + ww - 128;
        float tx2 = wx + ww - 12;
        float ty = wy + 54;
        Ui.caps(g, "Tools", tx1, ty, Render.TEXT_DIM);
        ty += 12;
        Tool[] tools = Tool.values();
        String[] tnames = {"Pencil  B", "Eraser  E", "Fill  G", "Picker  I"};
        for (int i = 0; i < tools.length; i++) {
            Tool t = tools[i];
            // Two columns: i % 2 picks the column and i / 2 the row, so i = 3 lands in the right
            // column at ty + 20.
            float x1 = tx1 + (i % 2) * ((tx2 - tx1) / 2 + 2);
            float x2 = x1 + (tx2 - tx1) / 2 - 2;
            float y1 = ty + (i / 2) * 20;
            button(g, tnames[i], x1, y1, x2, y1 + 16, tool == t ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, mx, my,
                    () -> tool = t);
        }
        // Two rows of 20 units plus a 6-unit gap.
        ty += 46;
        Ui.caps(g, "Colour", tx1, ty, Render.TEXT_DIM);
        ty += 12;
        float swy = ty;
        Render.roundRect(g, tx1, swy, tx2, swy + 22, 6, 0xFF202024);
        checker(g, tx1 + 3, swy + 3, tx2 - 3, swy + 19, 4);
        Render.roundRect(g, tx1 + 3, swy + 3, tx2 - 3, swy + 19, 4, color.base());
        Render.roundRectStroke(g, tx1, swy, tx2, swy + 22, 6, 0x40FFFFFF);
        hits.add(new Hit(tx1, swy, tx2, swy + 22, () ->
                picker = new ColorPicker(color, Math.round(Math.min(tx1, vw - ColorPicker.W - 8)), Math.round(swy + 26))));
        ty += 28;
        // Four swatches across with three 4-unit gaps, each swatch 0.6 of a cell tall.
        float cell = (tx2 - tx1 - 12) / 4f;
        for (int i = 0; i < recent.size(); i++) {
            float x1 = tx1 + (i % 4) * (cell + 4);
            float y1 = ty + (i / 4) * (cell * 0.6f + 4);
            int c = recent.get(i);
            // Alpha is forced to full so a translucent recent colour still shows its hue.
            Render.roundRect(g, x1, y1, x1 + cell, y1 + cell * 0.6f, 3, c | 0xFF000000);
            Render.roundRectStroke(g, x1, y1, x1 + cell, y1 + cell * 0.6f, 3, 0x30FFFFFF);
            hits.add(new Hit(x1, y1, x1 + cell, y1 + cell * 0.6f, () -> color.pick(c)));
        }
        // Always skips two swatch rows, so the buttons below keep their place.
        ty += 2 * (cell * 0.6f + 4) + 8;
        float uw = (tx2 - tx1 - 4) / 2;
        button(g, "Undo", tx1, ty, tx1 + uw, ty + 16, Ui.Style.SECONDARY, mx, my, () -> undo(true));
        button(g, "Redo", tx1 + uw + 4, ty, tx2, ty + 16, Ui.Style.SECONDARY, mx, my, () -> undo(false));
        ty += 22;
        button(g, "Reset texture", tx1, ty, tx2, ty + 16, Ui.Style.SECONDARY, mx, my, this::resetCurrent);
        String help = "Right-click picks a colour. Scroll zooms, middle-drag pans.";
        Text.wrapped(g, help, tx1, wy + wh - 40, Math.round(tx2 - tx1), 0.75f, 9, 4, Render.TEXT_DIM);

        // Canvas between the two columns.
        cx1 = lx2 + 12;
        cy1 = wy + 54;
        cx2 = tx1 - 12;
        cy2 = wy + wh - 12;
        canvas(g, mx, my);
        if (picker != null) {
            g.method_71048();   // the picker covers everything it opens over, the canvas included
            picker.render(g, 1f);
        }
        g.method_51448().popMatrix();

        if (field_22787.field_1724 == null) Toasts.render(g);
    }

    private void resetCurrent() {
        if (entries.isEmpty()) return;
        EditableTextures.Entry e = entries.get(current);
        var res = minecraft().method_1478()
                .method_14486(class_2960.method_60656("textures/" + e.path() + ".png"));
        if (res.isEmpty()) return;
        pushUndo(snapshot());
        try (var in = res.get().method_14482(); class_1011 img = class_1011.method_4309(in)) {
            class_1011 cur = image();
            if (img.method_4307() == cur.method_4307() && img.method_4323() == cur.method_4323()) cur.method_4317(img);
        } catch (Exception ex) {
            return;
        }
        edited.add(e.path());
        refresh();
    }

    /** A chequered background so transparent pixels read as transparent. */
    private static void checker(class_332 g, float x1, float y1, float x2, float y2, float size) {
        for (float y = y1; y < y2; y += size) {
            for (float x = x1; x < x2; x += size) {
                boolean dark = (((int) ((x - x1) / size) + (int) ((y - y1) / size)) % 2) == 0;
                g.method_25294(Math.round(x), Math.round(y), Math.round(Math.min(x + size, x2)),
                        Math.round(Math.min(y + size, y2)), dark ? 0xFF1B1B20 : 0xFF26262C);
            }
        }
    }

    private void canvas(class_332 g, int mx, int my) {
        Render.roundRect(g, cx1, cy1, cx2, cy2, 8, 0xFF0E0E11);
        Render.roundRectStroke(g, cx1, cy1, cx2, cy2, 8, 0x1FFFFFFF);
        class_1011 img = image();
        if (img == null || view == null) {
            Text.centered(g, "Nothing to edit here", Math.round((cx1 + cx2) / 2), Math.round((cy1 + cy2) / 2 - 4), Render.TEXT_DIM);
            return;
        }
        int iw = img.method_4307();
        int ih = img.method_4323();
        if (zoom < 0) {
            float k = Render.pixelScale(g);
            // The fit is rounded down to whole screen pixels per image pixel, with at least 1. For
            // a 16x16 image on a canvas with 464x374 usable units at pixel scale 2: min(29,
            // 23.375) * 2 = 46.75, floored to 46, giving zoom 23.
            zoom = Math.max(1, (float) Math.floor(Math.min((cx2 - cx1 - 16) / iw, (cy2 - cy1 - 16) / ih) * k)) / k;
            panX = panY = 0;
        }
        float dw = iw * zoom;
        float dh = ih * zoom;
        // Centres the scaled image in the canvas and then shifts it by the pan offset.
        float ox = (cx1 + cx2) / 2 - dw / 2 + panX;
        float oy = (cy1 + cy2) / 2 - dh / 2 + panY;

        g.method_44379(Math.round(cx1 + 1), Math.round(cy1 + 1), Math.round(cx2 - 1), Math.round(cy2 - 1));
        // Only the visible part of the image gets the checker pattern.
        checker(g, Math.max(ox, cx1), Math.max(oy, cy1), Math.min(ox + dw, cx2), Math.min(oy + dh, cy2),
                Math.max(4, zoom * 2));
        g.method_51448().pushMatrix();
        g.method_51448().translate(ox, oy);
        g.method_51448().scale(zoom, zoom);
        g.method_25291(class_10799.field_56883, viewId, 0, 0, 0, 0, iw, ih, iw, ih, 0xFFFFFFFF);
        g.method_51448().popMatrix();
        // A grid appears once the zoom is big enough to see individual pixels.
        if (zoom * Render.pixelScale(g) >= 8) {
            for (int x = 0; x <= iw; x++) {
                float px = ox + x * zoom;
                if (px >= cx1 && px <= cx2) {
                    Render.roundRect(g, px, Math.max(oy, cy1), px + 1 / Render.pixelScale(g),
                            Math.min(oy + dh, cy2), 0, 0x14FFFFFF);
                }
            }
            for (int y = 0; y <= ih; y++) {
                float py = oy + y * zoom;
                if (py >= cy1 && py <= cy2) {
                    Render.roundRect(g, Math.max(ox, cx1), py, Math.min(ox + dw, cx2),
                            py + 1 / Render.pixelScale(g), 0, 0x14FFFFFF);
                }
            }
        }
        // floor rather than an int cast, because a cast would round -0.5 up to 0 and treat a point
        // just left of the image as column 0.
        hoverX = (int) Math.floor((mx - ox) / zoom);
        hoverY = (int) Math.floor((my - oy) / zoom);
        // over() also fails while the picker is open, so no pixel is highlighted under it.
        boolean inside = over(mx, my, cx1, cy1, cx2, cy2) && hoverX >= 0 && hoverY >= 0
                && hoverX < iw && hoverY < ih;
        if (inside) {
            Render.roundRectStroke(g, ox + hoverX * zoom, oy + hoverY * zoom,
                    ox + (hoverX + 1) * zoom, oy + (hoverY + 1) * zoom, 0, 0.75f, 0xCCFFFFFF);
        } else {
            hoverX = hoverY = -1;
        }
        g.method_44380();

        String info = iw + " × " + ih + (inside ? "   " + hoverX + ", " + hoverY : "");
        Text.scaled(g, info, cx1 + 8, cy2 - 12, 0.75f, Render.TEXT_DIM, false);
    }

    // --- Input -------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mx = event.comp_4798() / ui;
        double my = event.comp_4799() / ui;
        // An open picker takes every click; when click() returns false, the picker closes and its
        // colour joins the recents.
        if (picker != null) {
            if (!picker.click(mx, my)) {
                remember(color.base());   // a finished pick belongs in the recents too
                picker = null;
            }
            return true;
        }
        // Any click outside the picker drops the name focus; a click on the name field sets it
        // again through its hit action.
        nameFocused = false;
        // Searched back to front, so the rectangle drawn last wins where two overlap.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (mx >= h.x1 && my >= h.y1 && mx < h.x2 && my < h.y2) {
                h.r.run();
                return true;
            }
        }
        if (mx >= cx1 && my >= cy1 && mx < cx2 && my < cy2) {
            lastMx = mx;
            lastMy = my;
            // Buttons 0, 1 and 2 are left, right and middle; a middle click, or a left click while
            // space is held, starts panning instead of painting.
            if (event.method_74245() == 2 || (event.method_74245() == 0 && space)) { panning = true; return true; }
            // A click on the canvas but off the image is consumed without doing anything.
            if (hoverX < 0) return true;
            if (event.method_74245() == 1) { pick(image().method_61940(hoverX, hoverY)); return true; }
            if (event.method_74245() == 0) {
                // The picker takes no snapshot, so stroke stays null and release pushes nothing
                // onto the undo stack.
                if (tool != Tool.PICKER) stroke = snapshot();
                painting = true;
                paintAt(hoverX, hoverY);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        double mx = event.comp_4798() / ui;
        double my = event.comp_4799() / ui;
        // A drag reaches the picker only while the picker reports it is dragging.
        if (picker != null && picker.dragging()) { picker.drag(mx, my); return true; }
        if (panning) {
            panX += (float) (mx - lastMx);
            panY += (float) (my - lastMy);
            lastMx = mx;
            lastMy = my;
            return true;
        }
        // Only the pencil and eraser paint while dragging; fill and picker act once, on the press.
        if (painting && (tool == Tool.PENCIL || tool == Tool.ERASER)) {
            class_1011 img = image();
            float ox = (cx1 + cx2) / 2 - img.method_4307() * zoom / 2 + panX;
            float oy = (cy1 + cy2) / 2 - img.method_4323() * zoom / 2 + panY;
            // Interpolate so a fast drag doesn't leave gaps between the samples.
            int steps = (int) Math.ceil(Math.max(Math.abs(mx - lastMx), Math.abs(my - lastMy))
                    / Math.max(0.5f, zoom / 2)) + 1;
            for (int i = 1; i <= steps; i++) {
                double x = lastMx + (mx - lastMx) * i / steps;
                double y = lastMy + (my - lastMy) * i / steps;
                paintAt((int) Math.floor((x - ox) / zoom), (int) Math.floor((y - oy) / zoom));
            }
            lastMx = mx;
            lastMy = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (picker != null) picker.release();
        // The snapshot taken on the press becomes one undo step for the whole drag.
        if (painting && stroke != null) pushUndo(stroke);
        panning = false;
        painting = false;
        stroke = null;
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        class_1011 img = image();
        double mx = mouseX / ui;
        double my = mouseY / ui;
        if (img == null || scrollY == 0 || picker != null || mx < cx1 || my < cy1 || mx >= cx2 || my >= cy2) return true;
        // k converts zoom into real screen pixels per image pixel, combining the window scale with
        // ui.
        float k = field_22787.method_22683().method_4495() * ui;
        // Zoom is stepped in whole screen pixels per image pixel: up by 25% plus one, down by 25%
        // rounded down (so 2 reaches 1), kept between 1 and 64.
        float px = Math.max(1, Math.round(zoom * k));   // zoom in whole screen pixels
        // From 4 screen pixels, scrolling up gives 4 * 1.25 + 1 = 6 and scrolling down gives
        // floor(3.2) = 3.
        float next = Math.max(1, Math.min(64, scrollY > 0 ? px * 1.25f + 1 : (float) Math.floor(px / 1.25f)));
        float nz = Math.round(next) / k;
        float ox = (cx1 + cx2) / 2 - img.method_4307() * zoom / 2 + panX;
        float oy = (cy1 + cy2) / 2 - img.method_4323() * zoom / 2 + panY;
        // The image coordinate under the cursor before zooming; the pan is then recomputed so that
        // the same point stays under the cursor at the new zoom.
        float tx = (float) ((mx - ox) / zoom);
        float ty = (float) ((my - oy) / zoom);
        zoom = nz;
        panX = (float) (mx - tx * nz - ((cx1 + cx2) / 2 - img.method_4307() * nz / 2));
        panY = (float) (my - ty * nz - ((cy1 + cy2) / 2 - img.method_4323() * nz / 2));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;
        // While the name field has focus, every key is consumed so the tool and shortcut keys
        // don't fire. Backspace removes one character, and with Ctrl held it clears the whole
        // name.
        if (nameFocused) {
            if (key == GLFW.GLFW_KEY_BACKSPACE && !name.isEmpty()) name = ctrl ? "" : name.substring(0, name.length() - 1);
            else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_ESCAPE) nameFocused = false;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {  // escape closes the innermost thing
            if (picker != null) picker = null;
            else method_25419();
            return true;
        }
        // Space is held down for left-drag panning and cleared in the key-released handler.
        if (key == GLFW.GLFW_KEY_SPACE) { space = true; return true; }
        if (ctrl && key == GLFW.GLFW_KEY_Z) { undo(true); return true; }
        if (ctrl && key == GLFW.GLFW_KEY_Y) { undo(false); return true; }
        if (ctrl && key == GLFW.GLFW_KEY_S) { save(); return true; }
        switch (key) {
            case GLFW.GLFW_KEY_B -> tool = Tool.PENCIL;
            case GLFW.GLFW_KEY_E -> tool = Tool.ERASER;
            case GLFW.GLFW_KEY_G -> tool = Tool.FILL;
            case GLFW.GLFW_KEY_I -> tool = Tool.PICKER;
            // Any other key goes to the base screen.
            default -> { return super.method_25404(event); }
        }
        return true;
    }

    @Override
    public boolean method_16803(class_11908 event) {
        if (event.comp_4795() == GLFW.GLFW_KEY_SPACE) space = false;
        return super.method_16803(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        if (!nameFocused) return false;
        int cp = event.comp_4793();
        // Control characters and DEL are rejected; the 32 limit counts UTF-16 units, and
        // Character.toChars keeps code points outside the basic plane intact.
        if (cp >= 32 && cp != 127 && name.length() < 32) name += new String(Character.toChars(cp));
        return true;
    }

    @Override
    public void method_25419() {
        // Closes every working image and unregisters the preview texture before returning to the
        // parent, so nothing on this screen may use them afterwards.
        for (class_1011 img : images.values()) img.close();
        images.clear();
        if (viewId != null) field_22787.method_1531().method_4615(viewId);
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Step 1 selects the part at index 4, so at least five parts must have loaded. It then
     * recolours every non-transparent pixel whose second-lowest byte is above 150, records the
     * change as one undo step and sets the name. Step 2 saves.
     */
    public void debug(int step) {
        if (step == 1) {
            select(4);
            class_1011 img = image();
            stroke = snapshot();
            color.pick(0xFFB57CFF);
            tool = Tool.FILL;
            for (int y = 0; y < img.method_4323(); y++)
                for (int x = 0; x < img.method_4307(); x++) {
                    int p = img.method_61940(x, y);
                    if ((p >>> 24 & 0xff) > 0 && (p >> 8 & 0xff) > 150) {
                        img.method_61941(x, y, 0xFFB57CFF);
                    }
                }
            edited.add(entries.get(current).path());
            pushUndo(stroke);
            refresh();
            name = "Violet blades";
        } else if (step == 2) {
            save();
        }
    }
}
