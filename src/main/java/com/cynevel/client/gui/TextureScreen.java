/*
 * Draws the textures menu frame by frame and rebuilds everything on each pass. Every draw pass
 * works out the layout from the window size, then paints the sidebar, header, grid (local packs or
 * community styles) and inspector. While painting, it registers clickable rectangles in hits, and
 * the mouse handler later checks them newest-first, so anything painted later takes the click.
 * Eased animation values, scroll offsets and content heights persist across frames in maps keyed
 * by strings. Destructive actions need two clicks within three seconds. Typed characters go to
 * whichever text field holds focus.
 */
package com.cynevel.client.gui;

import com.cynevel.client.SoulClient;
import com.cynevel.client.community.Community;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.module.modules.TexturesModule;
import com.cynevel.client.texture.EditableTextures;
import com.cynevel.client.texture.StyleCollection;
import com.cynevel.client.texture.StylePack;
import com.cynevel.client.texture.TextureLibrary;
import com.cynevel.client.texture.Thumbnails;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.FilePicker;
import com.cynevel.client.util.Icons;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Spooky;
import com.cynevel.client.util.Text;
import com.cynevel.client.util.Theme;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * The textures menu: browse every collection, apply themes and loadouts, browse community
 * styles, import or create packs and drop .zip files here.
 */
public class TextureScreen extends class_437 {
    // Active-state green, used when the theme has no accent of its own.
    private static final int ACTIVE_GREEN = 0xFF7CF29A;

    /**
     * Code points handed to Icons.glyph for icon-only sidebar rows, badges and the collapsed
     * Folder button; navRow treats 0 and -1 as "no glyph" and draws a thumbnail square instead.
     */
    private static final int G_STAR = 0xE17A;
    private static final int G_UPLOAD = 0xE19E;
    private static final int G_FOLDER = 0xE247;
    private static final int G_PACKAGE = 0xE12D;
    private static final int G_DOWNLOAD = 0xE0B6;

    /**
     * Grid columns come from these two values as floor((width + GAP) / (CARD_MIN_W + GAP)), so
     * every card is at least CARD_MIN_W wide; the leftover width is shared out among the cards,
     * not the gaps.
     */
    private static final float CARD_MIN_W = 100f;
    private static final float GAP = 8f;

    /**
     * View picks which branch of entries() fills the grid; Field picks which string edit() changes
     * when a key or character arrives.
     */
    private enum View { COLLECTION, FAVORITES, UPLOADS }
    private enum Field { NONE, SEARCH, LOADOUT }

    /** What a card represents: a pack for a slot, or "Vanilla" for a slot with none. */
    private record Entry(StyleCollection collection, StylePack pack) {
        /**
         * A null pack stands for the slot's no-pack state and is always listed under the name
         * Vanilla.
         */
        String name() { return pack == null ? "Vanilla" : pack.name(); }
        /**
         * Vanilla counts as active exactly when the collection has no active pack; a real pack
         * asks the library directly.
         */
        boolean active() { return pack == null ? TextureLibrary.active(collection) == null : TextureLibrary.isActive(pack); }
    }

    /** A clickable rectangle from the last frame. Resolved newest-first. */
    private interface Click { void click(int button); }
    /**
     * Corners are in UI pixels (screen pixels divided by ui), with x2/y2 exclusive; the handler
     * receives the mouse button index, and handlers here treat 1 as the alternate action (zoom,
     * clear search).
     */
    private record Hit(float x1, float y1, float x2, float y2, Click c) {}

    // The menu remembers the last collection shown.
    private static StyleCollection lastCollection = StyleCollection.CRYSTAL;

    /**
     * Screen shown again by method_25419 when this menu closes.
     */
    private final class_437 parent;
    private View view = View.COLLECTION;
    private StyleCollection collection = lastCollection;
    private String search = "";
    private String loadoutName = "";
    private Field focus = Field.NONE;
    /**
     * Set when the slash key focuses search, so the '/' character event that follows the key press
     * is not typed into the field.
     */
    private boolean swallowSlash;

    // interaction state
    private Entry hovered, selected, zoom;
    private boolean themesTab;
    private boolean favoritesOnly;
    private boolean community;
    private Community.Item hoveredC;
    private Community.Item selectedC;
    /**
     * While non-null, getCommunity and publish refuse to start another transfer; the completion
     * callbacks clear it, so at most one download or publish runs at a time from this screen.
     */
    private String working; // id of the pack being downloaded or published
    /**
     * Key of the one action currently armed and when it was armed; arming a new key replaces the
     * old one, so only one confirmation can be pending.
     */
    private String confirm; private long confirmAt;

    // timing
    private long openNanos = System.nanoTime();
    private long lastFrame = System.nanoTime();
    private long zoomAt;
    /**
     * Reset on every page or mode change so itemIn restarts the staggered card entrance.
     */
    private long pageSwitch = System.nanoTime();
    /**
     * Seconds since the previous frame, capped at 0.1 so a stall does not make eased values jump
     * straight to their targets.
     */
    private float dt;

    /**
     * Current eased value per widget key, between 0 and 1, written by anim().
     */
    private final Map<String, Float> anims = new HashMap<>();
    /**
     * Scroll state per area key ("side", "grid", "themes"): the eased offset actually drawn, the
     * target that wheel input moves, and the content height the draw pass last measured.
     */
    private final Map<String, Float> scroll = new HashMap<>();
    private final Map<String, Float> scrollTarget = new HashMap<>();
    private final Map<String, Integer> contentH = new HashMap<>();

    // per-frame layout and hit regions
    private float ui = 1f;
    /**
     * Layout recomputed at the start of each draw pass: viewport, window rectangle, sidebar width,
     * the main column's left and right edges and the inspector's left edge.
     */
    private int vw, vh, wx, wy, ww, wh, sideW, mainX, mainX2, insX;
    /**
     * Cleared and rebuilt on every draw pass, so clicks always resolve against what was painted
     * last.
     */
    private final List<Hit> hits = new ArrayList<>();
    private float[] clip; // {x1,y1,x2,y2} in UI pixels; active only inside scroll areas

    public TextureScreen(class_437 parent) {
        // Passes the screen title "Style Archive" to the superclass.
        super(class_2561.method_43470("Style Archive"));
        this.parent = parent;
    }

    // -- Hit regions and hover, registered while drawing. ---

    private void hit(float x1, float y1, float x2, float y2, Click c) {
        // Only scroll areas set clip, so regions outside those areas are registered unclipped.
        if (clip != null) {
            // Anything painted outside the scroll box is invisible, so it is not clickable.
            x1 = Math.max(x1, clip[0]); y1 = Math.max(y1, clip[1]);
            x2 = Math.min(x2, clip[2]); y2 = Math.min(y2, clip[3]);
            // A region clipped to nothing is dropped, e.g. a card scrolled entirely above the
            // grid's top edge.
            if (x2 <= x1 || y2 <= y1) return;
        }
        // Order matters: a region added later covers earlier ones, which is how a card's state
        // button beats the card body under it.
        hits.add(new Hit(x1, y1, x2, y2, c));
    }

    /**
     * Nothing hovers while the zoom overlay is open. The bounds are half-open to match the click
     * test in method_25402.
     */
    private boolean over(int mx, int my, float x1, float y1, float x2, float y2) {
        if (zoom != null || mx < x1 || my < y1 || mx >= x2 || my >= y2) return false;
        // Parts scrolled out of the clip area do not receive the hover either.
        return clip == null || (mx >= clip[0] && my >= clip[1] && mx < clip[2] && my < clip[3]);
    }

    /**
     * Eases the key's stored value toward 1 or 0 at the given speed using this frame's dt, then
     * stores it back. Widgets that share a key share one animation, and keys are never removed
     * from the map.
     */
    private float anim(String key, boolean on, float speed) {
        float v = Ease.approach(anims.getOrDefault(key, 0f), on ? 1f : 0f, speed, dt);
        anims.put(key, v);
        return v;
    }

    /**
     * Clamps the target into [0, content - view] before easing toward it. For example, content 300
     * and view 200 allow a maximum of 100, so a target of 150 becomes 100. The grids record their
     * height before calling this, but the sidebar and themes list record it after drawing, so they
     * clamp with the previous frame's height.
     */
    private float stepScroll(String key, float viewH) {
        float max = Math.max(0, contentH.getOrDefault(key, 0) - viewH);
        float target = Math.max(0, Math.min(scrollTarget.getOrDefault(key, 0f), max));
        scrollTarget.put(key, target);
        float s = Ease.approach(scroll.getOrDefault(key, 0f), target, 18f, dt);
        scroll.put(key, s);
        return s;
    }

    /**
     * Jumps straight to the top without easing, used when the list content changes under the user.
     */
    private void resetScroll(String key) { scroll.put(key, 0f); scrollTarget.put(key, 0f); }

    private void scrollbar(class_332 g, String key, float x, float y, float viewH, float a) {
        int content = contentH.getOrDefault(key, 0);
        // No bar when the content fits in the view, which also keeps max below from being zero.
        if (content <= viewH) return;
        float s = scroll.getOrDefault(key, 0f);
        float max = content - viewH;
        // The thumb is view²/content tall, at least 18. Example: view 200 and content 400 give a
        // 100-tall thumb; at scroll 100 of max 200 it sits 50 below y.
        float barH = Math.max(18f, viewH * (viewH / content));
        float barY = y + (viewH - barH) * (s / max);
        Render.roundRect(g, x, barY, x + 2.5f, barY + barH, 1.25f, Render.alpha(0x40FFFFFF, a));
    }

    private void click() {
        // Plays only when UI sounds are enabled in the client settings.
        if (ClientSettingsModule.uiSounds())
            field_22787.method_1483().method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), 1.1f, 0.35f));
    }

    // -- Confirmation pattern for anything destructive: click once to arm, again to act.

    private boolean armed(String key) { return key.equals(confirm) && System.nanoTime() - confirmAt < 3_000_000_000L; }
    private void arm(String key) { confirm = key; confirmAt = System.nanoTime(); }

    // -- Compact widgets ----------------------------------------------------

    private void button(class_332 g, int mx, int my, String label, float x1, float y1, float x2, float y2,
                        Ui.Style style, String key, Runnable action) {
        // Disabled buttons get no hover animation and no hit region, so a click on them falls
        // through to whatever was registered beneath.
        float hv = style == Ui.Style.DISABLED ? 0 : anim("btn_" + key, over(mx, my, x1, y1, x2, y2), 18f);
        Ui.button(g, label, x1, y1, x2, y2, style, hv, 1);
        if (style != Ui.Style.DISABLED) hit(x1, y1, x2, y2, b -> action.run());
    }

    private void thumb(class_332 g, class_2960 id, float x, float y, float w, float h, float alpha) {
        // A null id means the thumbnail is not ready; this draws a placeholder that pulses between
        // two greys about every 1.6 s.
        if (id == null) {
            // No thumbnail yet: a pulsing placeholder.
            float pulse = 0.5f + 0.5f * (float) Math.sin((System.nanoTime() % 6_000_000_000L) / 1_000_000_000.0 * 4.0);
            Render.roundRect(g, x, y, x + w, y + h, 3f,
                    Render.alpha(Render.lerpColor(0xFF121216, 0xFF1C1C22, pulse), alpha));
            return;
        }
        // Crop the 256x160 thumbnail to the target's aspect ratio, centred.
        int tw = 256, th = 160;
        float cw = tw, ch = th, u = 0, v = 0;
        if (w / h > (float) tw / th) { ch = tw * h / w; v = (th - ch) / 2; }
        else { cw = th * w / h; u = (tw - cw) / 2; }
        // The crop is drawn at its own pixel size and then scaled onto w×h; the minimum of 1 keeps
        // the scale divisor away from zero.
        int rw = Math.max(1, Math.round(cw)), rh = Math.max(1, Math.round(ch));
        g.method_51448().pushMatrix();
        g.method_51448().translate(x, y);
        g.method_51448().scale(w / rw, h / rh);
        g.method_25293(class_10799.field_56883, id, 0, 0, u, v, rw, rh, rw, rh, tw, th, Render.alpha(0xFFFFFFFF, alpha));
        g.method_51448().popMatrix();
    }

    // -- Data ---------------------------------------------------------------

    private static class_2960 thumbOf(Entry e) { return Thumbnails.get(e.collection(), e.pack()); }

    private static String activeName(StyleCollection c) {
        StylePack p = TextureLibrary.active(c);
        return p == null ? "Vanilla" : p.name();
    }

    /**
     * Values of one MiB or more get one decimal in MB; smaller values are rounded KB with a floor
     * of 1. For example, 1536 bytes gives "2 KB" and 0 bytes gives "1 KB".
     */
    private static String size(long bytes) {
        return bytes >= 1_048_576 ? String.format(Locale.ROOT, "%.1f MB", bytes / 1_048_576.0)
                : Math.max(1, Math.round(bytes / 1024.0)) + " KB";
    }

    /** Everything the grid can show, already filtered for the current view and search. */
    private List<Entry> entries() {
        // Builds the list from scratch on every call; the grid calls it once per frame.
        List<Entry> out = new ArrayList<>();
        String q = search.toLowerCase(Locale.ROOT).trim();
        switch (view) {
            case FAVORITES -> {
                for (StylePack p : TextureLibrary.all()) if (TextureLibrary.isFavorite(p)) out.add(new Entry(p.collection(), p));
            }
            case UPLOADS -> {
                for (StylePack p : TextureLibrary.all()) if (!p.builtin()) out.add(new Entry(p.collection(), p));
            }
            default -> {
                // The Vanilla entry comes first in every slot collection; EXTRAS has no Vanilla
                // state because its packs are toggled on and off.
                if (collection != StyleCollection.EXTRAS) out.add(new Entry(collection, null)); // "Vanilla"
                for (StylePack p : TextureLibrary.in(collection)) out.add(new Entry(collection, p));
            }
        }
        // An entry is kept when the query is empty or matches its name or author
        // case-insensitively; Vanilla has no author, so only its name is searched.
        out.removeIf(e -> !q.isEmpty() && !e.name().toLowerCase(Locale.ROOT).contains(q)
                && (e.pack() == null || !e.pack().author().toLowerCase(Locale.ROOT).contains(q)));
        // The Favorites filter applies only in collection view and always drops Vanilla, since
        // Vanilla cannot be favorited.
        if (favoritesOnly && view == View.COLLECTION)
            out.removeIf(e -> e.pack() == null || !TextureLibrary.isFavorite(e.pack()));
        return out;
    }

    // -- Actions ------------------------------------------------------------

    /** Debug/deep-link: open directly on a given collection in Community mode. */
    public TextureScreen debugCommunity(StyleCollection c) {
        // Returns this so it can be chained on the constructor.
        this.view = View.COLLECTION; this.collection = c; this.community = true; return this;
    }

    /**
     * Does nothing when the collection is already shown, so clicking the current row neither
     * sounds nor restarts the entrance. The community flag is left untouched, so community mode
     * carries over to the new collection.
     */
    private void select(StyleCollection c) {
        if (view == View.COLLECTION && collection == c) return;
        view = View.COLLECTION;
        collection = c;
        if (c != StyleCollection.EXTRAS) lastCollection = c; // the menu remembers where you were
        selected = null;
        favoritesOnly = false;
        pageSwitch = System.nanoTime();
        resetScroll("grid");
        click();
    }

    /**
     * Switching view clears the selection and the Favorites filter and restarts the scroll and
     * entrance, like select().
     */
    private void showView(View v) {
        if (view == v) return;
        view = v;
        selected = null; favoritesOnly = false;
        pageSwitch = System.nanoTime();
        resetScroll("grid");
        click();
    }

    /**
     * Selection is updated before any early return, so clicking an already-active pack still
     * selects it for the inspector.
     */
    private void applyEntry(Entry e) {
        selected = e;
        if (e.collection() == StyleCollection.EXTRAS) {
            // EXTRAS entries are applied even when already on, because applying them toggles.
            TextureLibrary.apply(StyleCollection.EXTRAS, e.pack()); // toggles the shared bundle
        } else {
            if (e.active()) return; // already on; nothing to change
            TextureLibrary.apply(e.collection(), e.pack());
        }
        // The choice is still stored while the module is off; the toast only tells the user
        // nothing will change on screen yet.
        if (!TexturesModule.enabled())
            Toasts.show("Textures", "The Textures module is off", false);
        click();
    }

    private void toggleFavorite(StylePack p) {
        TextureLibrary.toggleFavorite(p);
        click();
    }

    private void upload() {
        FilePicker.open("Add a texture pack", "Resource packs (*.zip)", new String[]{"*.zip"}, this::added);
    }

    /**
     * A null result from upload means nothing was added, and the view stays as it is.
     */
    private void added(Path file) {
        StylePack p = TextureLibrary.upload(file);
        if (p == null) return;
        // select() clears selected, so the new entry has to be set afterwards for the inspector to
        // show the upload.
        select(p.collection());
        selected = new Entry(p.collection(), p);
    }

    // Files dropped onto the window are uploaded like picked ones.
    @Override
    public void method_29638(List<Path> files) {
        // Each dropped file goes through the same path as a picked one, so several files can be
        // added at once.
        for (Path f : files) added(f);
    }

    /** Staggered entrance progress of grid item i since the last page switch. */
    private float itemIn(int i) {
        // Item i starts min(i, 14) × 0.018 s after the page switch and takes 0.22 s to ease in.
        // Item 14 and all later items start together at 0.252 s, so a long list has fully appeared
        // after about 0.47 s.
        return Ease.outCubic(Ease.window((System.nanoTime() - pageSwitch) / 1_000_000_000f,
                Math.min(i, 14) * 0.018f, 0.22f));
    }

    // -- Layout and rendering ----------------------------------------------

    @Override public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn together with the screen content.
    }

    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The draw pass advances dt and the open progress before drawing; everything drawn
        // afterwards reads them.
        long now = System.nanoTime();
        dt = Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        float open = Ease.outCubic((now - openNanos) / 1_000_000_000f / 0.24f);

        // With no field_1687, the menu paints its own animated background; otherwise it blurs the
        // scene behind it if that setting is on. A dark gradient is drawn over either case.
        if (field_22787.field_1687 == null) SoulBackground.render(g, field_22789, field_22790);
        else if (ClientSettingsModule.blurMenus()) method_57734(g);
        g.method_25296(0, 0, field_22789, field_22790, Render.alpha(0x80000000, open), Render.alpha(0xB0000000, open));
        if (Theme.current().spooky() && field_22787.field_1687 != null)
            Spooky.bats(g, 0, 0, field_22789, field_22790, SoulBackground.clock(), 6, open * 0.8f);

        ui = ClientSettingsModule.menuScale();
        // Viewport and mouse position are divided by the menu scale, so all later layout and hit
        // tests use UI pixels.
        vw = Math.round(field_22789 / ui);
        vh = Math.round(field_22790 / ui);
        int mx = (int) (mouseX / ui), my = (int) (mouseY / ui);

        // The window is 28 narrower than the viewport, clamped to 380–720 by 230–430. Example: vw
        // 500 gives ww 472. On a viewport under 408 it stays 380 and overhangs the edges.
        ww = Math.max(380, Math.min(720, vw - 28));
        wh = Math.max(230, Math.min(430, vh - 28));
        wx = (vw - ww) / 2;
        wy = (vh - wh) / 2;
        // Narrower sidebar on small windows; the inspector is dropped below 600 wide.
        sideW = ww >= 560 ? 138 : 114;
        mainX = wx + sideW;
        // The inspector is 168 wide and only exists when ww ≥ 600; without it the main column runs
        // to the window's right edge. The card click handler tests mainX2 against that edge to
        // tell the two cases apart.
        int insW = ww >= 600 ? 168 : 0;
        insX = wx + ww - insW - 6;
        mainX2 = insW > 0 ? insX - 4 : wx + ww;

        // Hits and hover are rebuilt during this pass, so a card hovered last frame is forgotten
        // unless the pointer is still over it.
        hits.clear();
        hovered = null;

        g.method_51448().pushMatrix();
        g.method_51448().scale(ui, ui);
        // The window slides up 10 UI pixels into place as open runs from 0 to 1.
        g.method_51448().translate(0, Math.round((1 - open) * 10));

        Ui.window(g, wx, wy, wx + ww, wy + wh, open);
        // This drawing order sets click priority too: the inspector's regions beat the grid's, and
        // the zoom overlay beats everything.
        sidebar(g, mx, my, open);
        header(g, mx, my, open);
        boolean showCommunity = community && view == View.COLLECTION;
        // Community cards only replace the grid in collection view; Favorites and Your uploads
        // always show local packs.
        if (showCommunity) communityGrid(g, mx, my, open); else grid(g, mx, my, open);
        if (insW > 0) {
            if (showCommunity) communityInspector(g, mx, my, open);
            else inspectorPanel(g, mx, my, open);
        }

        if (Theme.current().spooky())
            Spooky.cobweb(g, wx + ww - 2, wy + wh - 2, 34, -1, -1, Render.alpha(0x38FFFFFF, open));
        // Drawn last because it replaces the whole hit list for this frame.
        if (zoom != null) zoomOverlay(g);
        g.method_51448().popMatrix();

        // Toasts are drawn after the scale matrix is popped, so they are not affected by the menu
        // scale.
        if (field_22787.field_1724 == null || field_22787.field_1690.field_1842) Toasts.render(g);
    }

    // Sidebar: collections with their real thumbnails, then browse triggers.

    private void sidebar(class_332 g, int mx, int my, float a) {
        float x1 = wx + 6, x2 = wx + sideW - 2, y1 = wy + 6, y2 = wy + wh - 6;
        Ui.panel(g, x1, y1, x2, y2, a);
        SoulMenuScreen.logo(g, x1, y1, x2, "TEXTURES", a);

        // Leaves 38 pixels under the panel top for the logo; the scrollable list fills the rest,
        // with 18-pixel rows.
        float top = y1 + 38, viewH = (y2 - 4) - top, itemH = 18;
        float sc = stepScroll("side", viewH);
        // Scissor and clip are set and cleared together, so drawing and clicking are cut off at
        // the same edges.
        g.method_44379(Math.round(x1), Math.round(top), Math.round(x2), Math.round(y2 - 4));
        clip = new float[]{x1, top, x2, y2 - 4};

        float y = top - sc, start = y;
        Ui.caps(g, "COLLECTIONS", x1 + 9, y + 2, Render.alpha(Render.TEXT_DIM, a * 0.8f));
        y += 14;
        for (StyleCollection c : StyleCollection.SLOTS) {
            StylePack p = TextureLibrary.active(c);
            boolean on = view == View.COLLECTION && collection == c;
            // The dot marks a slot that has a pack applied; a slot left on Vanilla shows none.
            y = navRow(g, mx, my, y, itemH, c.label, Thumbnails.get(c, p), -1, p != null, on, a,
                    () -> select(c));
        }
        y += 4;
        Ui.caps(g, "LIBRARY", x1 + 9, y + 2, Render.alpha(Render.TEXT_DIM, a * 0.8f));
        y += 14;
        // Other packs shows the dot when any extra is on; Favorites and Your uploads are never
        // dotted.
        y = navRow(g, mx, my, y, itemH, "Other packs", null, G_PACKAGE,
                TextureLibrary.extrasOn() > 0, view == View.COLLECTION && collection == StyleCollection.EXTRAS, a,
                () -> select(StyleCollection.EXTRAS));
        y = navRow(g, mx, my, y, itemH, "Favorites", null, G_STAR, false, view == View.FAVORITES, a,
                () -> showView(View.FAVORITES));
        y = navRow(g, mx, my, y, itemH, "Your uploads", null, G_UPLOAD, false, view == View.UPLOADS, a,
                () -> showView(View.UPLOADS));

        // Recorded after layout, so stepScroll clamps the sidebar with this value on the next
        // frame.
        contentH.put("side", Math.round(y - start + 4));
        clip = null;
        g.method_44380();
        scrollbar(g, "side", x2 - 5, top, viewH, a);
    }

    private float navRow(class_332 g, int mx, int my, float y, float h, String label,
                         class_2960 thumb, int glyph, boolean styled, boolean active, float a, Runnable action) {
        // Animation keys are built from the label, so two rows with the same label would share
        // hover and active states.
        float x1 = wx + 12, x2 = wx + sideW - 8;
        float hv = anim("nav_" + label, over(mx, my, x1, y, x2, y + h - 1), 18f);
        float on = anim("navon_" + label, active, 16f);
        Ui.navBackground(g, x1, y, x2, y + h - 1, hv, on, a);
        float cy = y + (h - 1) / 2f;
        // Glyph 0 or -1 means the row shows the collection's thumbnail in a 12-pixel square
        // instead.
        if (glyph != 0 && glyph != -1)
            Icons.glyph(g, glyph, x1 + 11, cy, 9, Render.alpha(Ui.navColor(hv, on), a));
        else {
            Render.roundRect(g, x1 + 5, cy - 6, x1 + 17, cy + 6, 3, Render.alpha(0xFF17171C, a));
            if (thumb != null) thumb(g, thumb, x1 + 5, cy - 6, 12, 12, a);
            Render.roundRectStroke(g, x1 + 5, cy - 6, x1 + 17, cy + 6, 3, Render.alpha(0x1FFFFFFF, a));
        }
        if (on > 0.5f) Text.drawBold(g, label, Math.round(x1 + 22), Math.round(cy - 3.5f), Render.alpha(Render.TEXT, a));
        else Text.draw(g, label, Math.round(x1 + 22), Math.round(cy - 3.5f), Render.alpha(Ui.navColor(hv, on), a));
        if (styled) Render.circle(g, x2 - 8, cy, 2, Render.alpha(Render.ACCENT == -1 ? ACTIVE_GREEN : Render.ACCENT, a));
        hit(x1, y, x2, y + h - 1, b -> action.run());
        // Returns the y for the next row, so the caller can chain rows and measure the total
        // height.
        return y + h;
    }

    // Header, filters and the action row over the grid.

    private String viewTitle() {
        return switch (view) {
            case FAVORITES -> "Favorites";
            case UPLOADS -> "Your uploads";
            default -> collection.label;
        };
    }

    private void header(class_332 g, int mx, int my, float a) {
        // When a subtitle is shown, the title moves up 5 so both lines fit above the divider.
        float tx = mainX + 14, ty = wy + (view == View.COLLECTION && collection != StyleCollection.EXTRAS
                ? 14 : 19);
        // The subtitle names the pack in use for the shown collection.
        String sub = view == View.COLLECTION && collection != StyleCollection.EXTRAS
                ? "Using " + activeName(collection) : null;
        Ui.title(g, viewTitle(), sub, tx, ty, a);

        // Window actions sit in one stable place.
        float ccx = wx + ww - 22, ccy = wy + 24;
        float ch = anim("close", over(mx, my, ccx - 9, ccy - 9, ccx + 9, ccy + 9), 18f);
        Ui.iconButton(g, Icons.Icon.CLOSE, ccx, ccy, 9, ch, a);
        hit(ccx - 9, ccy - 9, ccx + 9, ccy + 9, b -> method_25419());

        // Search fills the header between the title and the window actions.
        float sx2 = ccx - 16;
        // The search box is at most 150 wide and shrinks as the title grows; below 51 it is
        // neither drawn nor clickable.
        float sw = Math.min(150, sx2 - tx - Text.widthBold(viewTitle()) * 1.35f - 16);
        float sy = wy + 15;
        if (sw > 50) {
            Ui.search(g, sx2 - sw, sy, sx2, sy + 18, search, "Search styles", focus == Field.SEARCH, a);
            // Right-clicking clears the query and scrolls to the top; either button focuses the
            // field. Focus was already cleared at mouse-down, so this sets it again.
            hit(sx2 - sw, sy, sx2, sy + 18, b -> { if (b == 1) { search = ""; resetScroll("grid"); } focus = Field.SEARCH; });
        }

        // Action row: filters on the left, pack actions on the right.
        Ui.divider(g, mainX + 14, wy + 45, wx + ww - 14, a);
        float by = wy + 52, bh = 16, x = mainX + 14;
        if (view == View.COLLECTION) {
            float aw = Ui.buttonWidth("All");
            // All, Favorites and Community are mutually exclusive: each handler sets the other
            // flags off and scrolls the grid back to the top.
            button(g, mx, my, "All", x, by, x + aw, by + bh, !favoritesOnly && !community ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, "all",
                    () -> { community = false; favoritesOnly = false; resetScroll("grid"); click(); });
            x += aw + 5;
            String fav = "Favorites";
            float fw = Ui.buttonWidth(fav);
            button(g, mx, my, fav, x, by, x + fw, by + bh, favoritesOnly ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, "favs",
                    () -> { favoritesOnly = true; community = false; resetScroll("grid"); click(); });
            x += fw + 5;
            float cw0 = Ui.buttonWidth("Community");
            button(g, mx, my, "Community", x, by, x + cw0, by + bh, community ? Ui.Style.PRIMARY : Ui.Style.SECONDARY, "community",
                    () -> { community = true; favoritesOnly = false; selectedC = null; Community.refresh(); resetScroll("grid"); pageSwitch = System.nanoTime(); click(); });
            x += cw0 + 8;
        }
        float dl = TextureLibrary.downloadProgress();
        if (TextureLibrary.busy()) {
            // A non-negative downloadProgress is shown as a percentage; a negative one while busy
            // means the library is applying. An ACCENT of -1 falls back to the green.
            Ui.chip(g, dl >= 0 ? "DOWNLOADING " + Math.round(dl * 100) + "%" : "APPLYING", x, by + bh / 2f, Render.ACCENT == -1 ? ACTIVE_GREEN : Render.ACCENT, a);
        } else if (!TexturesModule.enabled())
            Ui.chip(g, "TEXTURES MODULE OFF", x, by + bh / 2f, 0xFFFF8A8A, a);

        // Right-aligned pack actions.
        float rx = mainX2 - 14;
        // First click arms "reset_all" and the label turns into a red "Sure?"; a second click
        // within three seconds resets every collection.
        boolean resetArmed = armed("reset_all");
        String rl = resetArmed ? "Sure?" : "Reset all";
        float rw = Ui.buttonWidth(rl);
        button(g, mx, my, rl, rx - rw, by, rx, by + bh, resetArmed ? Ui.Style.DANGER : Ui.Style.SECONDARY, "reset", () -> {
            if (armed("reset_all")) { TextureLibrary.resetAll(); confirm = null; Toasts.show("Textures", "Everything is vanilla again", false); }
            else arm("reset_all");
            click();
        });
        rx -= rw + 5;
        float fw2 = Ui.buttonWidth("Folder"), uw = Ui.buttonWidth("Upload"), cw = Ui.buttonWidth("Create");
        boolean canCreate = view == View.COLLECTION && EditableTextures.editable(collection);
        // If Folder, Upload and Create (when allowed) would push into the left-hand filters and
        // chip, Folder shrinks to a square as wide as the row is tall and shows only its glyph.
        // Comparing fw2 with bh afterwards detects the collapsed state.
        if ((rx - fw2 - uw - (canCreate ? cw + 5 : 0) - 10) <= x) fw2 = bh; // collapse Folder to icon
        button(g, mx, my, fw2 == bh ? "" : "Folder", rx - fw2, by, rx, by + bh, Ui.Style.SECONDARY, "folder",
                () -> { class_156.method_668().method_60932(TextureLibrary.customDir()); click(); });
        if (fw2 == bh) Icons.glyph(g, G_FOLDER, rx - bh / 2f, by + bh / 2f, 8, Render.alpha(Render.TEXT, a));
        rx -= fw2 + 5;
        button(g, mx, my, "Upload", rx - uw, by, rx, by + bh, Ui.Style.SECONDARY, "upload", () -> { upload(); click(); });
        rx -= uw + 5;
        // Create needs an editable collection in collection view and enough room left of Upload;
        // otherwise it is skipped.
        if (canCreate && rx - cw > x)
            button(g, mx, my, "Create", rx - cw, by, rx, by + bh, Ui.Style.PRIMARY, "create",
                    () -> { click(); field_22787.method_1507(new TextureEditorScreen(this, collection,
                            TextureLibrary.active(collection))); });
    }
    // The grid.

    private void grid(class_332 g, int mx, int my, float a) {
        // Example: 400 pixels of width gives 3 columns of 128, thumbnails (128 − 10) × 160/256 =
        // 73.75 tall, and cards 107.75 tall.
        float x1 = mainX + 14, x2 = mainX2 - 14, top = wy + 76, bottom = wy + wh - 10;
        float viewH = bottom - top;
        List<Entry> list = entries();

        int cols = Math.max(1, (int) ((x2 - x1 + GAP) / (CARD_MIN_W + GAP)));
        float cw = (x2 - x1 - (cols - 1) * GAP) / cols;
        float th = (cw - 10) * 160f / 256f;
        float ch = th + 34;
        int rows = (list.size() + cols - 1) / cols;
        // The grid records its height before stepScroll, so clamping uses this frame's list.
        contentH.put("grid", Math.round(rows * (ch + GAP) - GAP + 4));
        float sc = stepScroll("grid", viewH);

        g.method_44379(Math.round(x1 - 4), Math.round(top - 2), Math.round(x2 + 4), Math.round(bottom));
        clip = new float[]{x1 - 4, top - 2, x2 + 4, bottom};
        for (int i = 0; i < list.size(); i++) {
            float cx = x1 + (i % cols) * (cw + GAP), cy = top + 2 + (i / cols) * (ch + GAP) - sc;
            // Cards wholly outside the visible band are skipped, and they register no hits.
            if (cy > bottom || cy + ch < top - 4) continue;
            float in = itemIn(i);
            if (in < 0.01f) continue;
            // Each card fades and rises 8 pixels into place as its entrance value reaches 1.
            card(g, mx, my, list.get(i), cx, cy + (1 - in) * 8, cw, th, ch, a * in);
        }
        clip = null;
        g.method_44380();

        if (list.isEmpty()) {
            // Messages are chosen in order: an active search, then either kind of favorites, then
            // uploads, then a plain empty collection.
            String msg = !search.isEmpty() ? "Nothing matches \"" + search + "\""
                    : favoritesOnly || view == View.FAVORITES ? "No favorites yet. Hover a style and press F."
                    : view == View.UPLOADS ? "Nothing uploaded yet. Use Upload or drop a .zip here."
                    : "No packs here yet.";
            Text.centered(g, msg, Math.round((x1 + x2) / 2), Math.round(top + viewH / 2 - 4), Render.alpha(Render.TEXT_DIM, a));
        }
        scrollbar(g, "grid", x2 + 6, top, viewH, a);
    }

    private void card(class_332 g, int mx, int my, Entry e, float x, float y, float w, float th, float h, float a) {
        boolean hov = over(mx, my, x, y, x + w, y + h);
        if (hov) hovered = e;
        // The key ties a card's animations to its collection and pack, so they survive reordering
        // and filtering.
        String key = e.collection().id + "/" + (e.pack() == null ? "vanilla" : e.pack().id());
        float hv = anim("card_" + key, hov, 16f);
        boolean active = e.active();
        float on = anim("on_" + key, active, 14f);

        // Whole-card hover response, separate from the smaller active-state fill.
        Render.roundRect(g, x, y, x + w, y + h, 8f, Render.alpha(Render.lerpColor(0x0FFFFFFF, 0x1CFFFFFF, Math.max(hv * 0.8f, on * 0.5f)), a));
        Render.roundRectStroke(g, x, y, x + w, y + h, 8f, 0.5f + on * 0.5f,
                Render.alpha(Render.lerpColor(Render.lerpColor(0x12FFFFFF, 0x2EFFFFFF, hv), Render.ACCENT, on), a));

        // Thumbnail.
        class_2960 id = thumbOf(e);
        float px1 = x + 5, py1 = y + 5, px2 = x + w - 5, py2 = y + 5 + th;
        thumb(g, id, px1, py1, w - 10, th, a);
        if (hv > 0.01f) Render.roundRect(g, px1, py1, px2, py2, 3f, Render.alpha(0x14FFFFFF, a * hv));
        Render.roundRectStroke(g, px1, py1, px2, py2, 3f, Render.alpha(0x14FFFFFF, a));
        // While the thumbnail is missing, the name is written over the placeholder.
        if (id == null) Text.centered(g, e.name(), Math.round(x + w / 2), Math.round(py1 + th / 2 - 4),
                Render.alpha(Render.TEXT_DIM, a));

        // Status badges over the image.
        if (e.pack() != null && e.pack().isNew())
            Ui.chip(g, "NEW", px1 + 4, py1 + 9, Render.ACCENT == -1 ? ACTIVE_GREEN : Render.ACCENT, a);
        // Badges line up from the thumbnail's right edge; the star moves 15 left when the active
        // check is shown.
        float bx = px2 - 9;
        if (on > 0.01f) {
            Render.circle(g, bx, py1 + 9, 6, Render.alpha(Render.ACCENT, a * on));
            int ck = Render.alpha(Render.ON_ACCENT, a * on);
            Render.line(g, bx - 2.6f, py1 + 9f, bx - 0.8f, py1 + 10.8f, 0.7f, ck);
            Render.line(g, bx - 0.8f, py1 + 10.8f, bx + 2.6f, py1 + 7.2f, 0.7f, ck);
            bx -= 15;
        }
        if (TextureLibrary.isFavorite(e.pack())) {
            Render.circle(g, bx, py1 + 9, 6, Render.alpha(0xB0000000, a));
            Icons.glyph(g, G_STAR, bx, py1 + 9, 7.5f, Render.alpha(0xFFFFD45E, a));
        }

        // The state button: one state and one action.
        boolean extra = e.collection() == StyleCollection.EXTRAS;
        // Extras show On/Off because applying toggles them; slot packs show In use or Apply.
        String label = extra ? (active ? "On" : "Off") : (active ? "In use" : "Apply");
        float lw = Text.widthBold(label) + 14, by1 = py2 + 7, by2 = by1 + 14;
        float bx2 = x + w - 6, bx1 = bx2 - lw;
        float bh = anim("bar_" + key, over(mx, my, bx1, by1, bx2, by2), 18f);
        int off = Render.lerpColor(0x14FFFFFF, 0x2BFFFFFF, bh), onFill = Render.lerpColor(Render.ACCENT, 0xFFFFFFFF, bh * 0.15f);
        Render.roundRect(g, bx1, by1, bx2, by2, 6f, Render.alpha(Render.lerpColor(off, onFill, on), a));
        int lc = Render.lerpColor(Render.lerpColor(Render.TEXT_DIM, Render.TEXT, 0.4f + bh * 0.6f), Render.ON_ACCENT, on);
        Text.centeredBold(g, label, Math.round((bx1 + bx2) / 2), Math.round((by1 + by2) / 2 - 3.5f), Render.alpha(lc, a));
        // Name, left of the button.
        String shown = Text.fit(e.name(), Math.round(bx1 - x - 14), true);
        Text.drawBold(g, shown, Math.round(x + 8), Math.round((by1 + by2) / 2 - 3.5f), Render.alpha(Render.TEXT, a));

        // Right-click opens the zoom. A left-click selects when the inspector exists and applies
        // straight away when it does not. The state button is registered after this, so it takes
        // clicks inside its own area.
        hit(x, y, x + w, y + h, b -> {
            if (b == 1) { zoom = e; zoomAt = System.nanoTime(); click(); }
            else if (mainX2 < wx + ww) { selected = e; click(); }
            else applyEntry(e);
        });
        hit(bx1, by1, bx2, by2, b -> applyEntry(e));
    }

    // Community browsing.

    private static String downloads(int n) {
        // Examples: 1 gives "1 download", 999 gives "999 downloads", and 1500 gives "1.5k
        // downloads".
        return (n == 1 ? "1 download" : (n >= 1000 ? String.format(Locale.ROOT, "%.1fk", n / 1000.0) : String.valueOf(n)) + " downloads");
    }

    private void communityGrid(class_332 g, int mx, int my, float a) {
        float x1 = mainX + 14, x2 = mainX2 - 14, top = wy + 76, bottom = wy + wh - 10;
        float viewH = bottom - top;
        // Cleared before drawing so the inspector falls back to the selection when nothing is
        // hovered this frame.
        hoveredC = null;
        List<Community.Item> all = Community.packs(collection);
        // A null list means the fetch has not finished; an empty list means it finished with
        // nothing.
        if (all == null) {
            Text.centered(g, "Loading community styles…", Math.round((x1 + x2) / 2), Math.round(top + viewH / 2 - 4),
                    Render.alpha(Render.TEXT_DIM, a));
            return;
        }
        String q = search.toLowerCase(Locale.ROOT).trim();
        List<Community.Item> list = new ArrayList<>();
        for (Community.Item it : all)
            if (q.isEmpty() || it.name().toLowerCase(Locale.ROOT).contains(q)
                    || it.author().toLowerCase(Locale.ROOT).contains(q)) list.add(it);

        if (list.isEmpty()) {
            String err = Community.error();
            // A load error takes priority over the no-match and nothing-published messages.
            String msg = err != null ? "Couldn't load: " + err
                    : !q.isEmpty() ? "Nothing matches \"" + search + "\""
                    : "No community " + collection.label.toLowerCase(Locale.ROOT) + " styles yet. Publish one of yours from Your uploads.";
            Text.centered(g, Text.fit(msg, Math.round(x2 - x1 - 20), false),
                    Math.round((x1 + x2) / 2), Math.round(top + viewH / 2 - 4), Render.alpha(Render.TEXT_DIM, a));
            return;
        }

        int cols = Math.max(1, (int) ((x2 - x1 + GAP) / (CARD_MIN_W + GAP)));
        float cw = (x2 - x1 - (cols - 1) * GAP) / cols;
        float th = (cw - 10) * 160f / 256f;
        // Community cards are 10 taller than local ones for the extra author and downloads line.
        float ch = th + 44; // thumbnail plus name and stats row
        int rows = (list.size() + cols - 1) / cols;
        contentH.put("grid", Math.round(rows * (ch + GAP) - GAP + 4));
        float sc = stepScroll("grid", viewH);
        g.method_44379(Math.round(x1 - 4), Math.round(top - 2), Math.round(x2 + 4), Math.round(bottom));
        clip = new float[]{x1 - 4, top - 2, x2 + 4, bottom};
        for (int i = 0; i < list.size(); i++) {
            float cx = x1 + (i % cols) * (cw + GAP), cy = top + 2 + (i / cols) * (ch + GAP) - sc;
            if (cy > bottom || cy + ch < top - 4) continue;
            float in = itemIn(i);                 // the page's shared entrance, reset on mode change
            if (in < 0.01f) continue;
            communityCard(g, mx, my, list.get(i), cx, cy + (1 - in) * 8, cw, th, ch, a * in);
        }
        clip = null;
        g.method_44380();
        scrollbar(g, "grid", x2 + 6, top, viewH, a);
    }

    private void communityCard(class_332 g, int mx, int my, Community.Item it, float x, float y, float w, float th, float h, float a) {
        boolean hov = over(mx, my, x, y, x + w, y + h);
        if (hov) hoveredC = it;
        // A community item that is already installed maps to a local pack, which decides between
        // Get, Apply and In use.
        StylePack local = Community.installed(it);
        boolean active = local != null && TextureLibrary.isActive(local);
        float hv = anim("ccard_" + it.id(), hov, 16f);
        float on = anim("con_" + it.id(), active, 14f);
        Render.roundRect(g, x, y, x + w, y + h, 8f, Render.alpha(Render.lerpColor(0x0FFFFFFF, 0x1CFFFFFF, Math.max(hv * 0.8f, on * 0.5f)), a));
        Render.roundRectStroke(g, x, y, x + w, y + h, 8f, 0.5f + on * 0.5f,
                Render.alpha(Render.lerpColor(Render.lerpColor(0x12FFFFFF, 0x2EFFFFFF, hv), Render.ACCENT, on), a));

        float px1 = x + 5, py1 = y + 5;
        thumb(g, Thumbnails.ready(Community.thumbKey(it)), px1, py1, w - 10, th, a);
        Render.roundRectStroke(g, px1, py1, x + w - 5, py1 + th, 3f, Render.alpha(0x14FFFFFF, a));

        // Two lines under the thumbnail: name, then "by · downloads".
        boolean busy = it.id().equals(working);
        // While this item is the one being transferred, the label becomes an ellipsis.
        String label = busy ? "…" : active ? "In use" : local != null ? "Apply" : "Get";
        float lw = Text.widthBold(label) + 14, by1 = py1 + th + 6, by2 = by1 + 14;
        float bx2 = x + w - 6, bx1 = bx2 - lw;
        float bh = anim("cbar_" + it.id(), over(mx, my, bx1, by1, bx2, by2), 18f);
        Render.roundRect(g, bx1, by1, bx2, by2, 6f, Render.alpha(Render.lerpColor(Render.lerpColor(0x14FFFFFF, 0x2BFFFFFF, bh), Render.ACCENT, on), a));
        Text.centeredBold(g, label, Math.round((bx1 + bx2) / 2), Math.round((by1 + by2) / 2 - 3.5f),
                Render.alpha(active ? Render.ON_ACCENT : Render.TEXT, a));
        Text.drawBold(g, Text.fit(it.name(), Math.round(bx1 - x - 14), true), Math.round(x + 8), Math.round(by1 + 1),
                Render.alpha(Render.TEXT, a));
        String by = "by " + it.author() + "  ·  " + downloads(it.downloads());
        Text.scaled(g, Text.fit(by, Math.round((w - 16) / 0.75f), false), x + 8, by2 + 4, 0.75f,
                Render.alpha(Render.TEXT_DIM, a), false);

        // The body only selects; downloading is left to the button, which is registered after it
        // and so takes clicks first.
        hit(x, y, x + w, y + h, b -> { selectedC = it; click(); });
        hit(bx1, by1, bx2, by2, b -> getCommunity(it));
    }

    /**
     * An installed item is applied if it is not already active; otherwise a download starts,
     * unless another transfer is running.
     */
    private void getCommunity(Community.Item it) {
        selectedC = it;
        click();
        StylePack local = Community.installed(it);
        if (local != null) {
            if (!TextureLibrary.isActive(local)) TextureLibrary.apply(local.collection(), local);
            return;
        }
        if (working != null) return;
        working = it.id();
        // On success the item is added and applied, and the toast says so; on failure the error
        // string becomes the toast.
        Community.install(it, err -> {
            working = null;
            Toasts.show("Textures", err == null ? it.name() + " added and applied" : err, err == null);
        });
    }

    private void communityInspector(class_332 g, int mx, int my, float a) {
        float x1 = insX + 8, x2 = wx + ww - 14, y1 = wy + 50, bottom = wy + wh - 14;
        Ui.panel(g, insX, y1, wx + ww - 6, wy + wh - 6, a);
        // Hover takes priority over the clicked selection, so the panel follows the pointer across
        // cards.
        Community.Item it = hoveredC != null ? hoveredC : selectedC;
        float y = y1 + 8, w = x2 - x1, h = w * 160f / 256f;
        Render.roundRect(g, x1, y, x2, y + h, 4f, Render.alpha(0xFF121216, a));
        if (it == null) {
            Text.wrapped(g, "Styles other players made. Publish your own from Your uploads.", x1, y + h + 10,
                    Math.round(w), 0.75f, 9, 4, Render.alpha(Render.TEXT_DIM, a));
            Text.centered(g, "Community", Math.round((x1 + x2) / 2), Math.round(y + h / 2 - 4), Render.alpha(Render.TEXT_DIM, a));
            return;
        }
        thumb(g, Thumbnails.ready(Community.thumbKey(it)), x1, y, w, h, a);
        Render.roundRectStroke(g, x1, y, x2, y + h, 4f, Render.alpha(0x1FFFFFFF, a));
        float ty = y + h + 8;
        Text.drawBold(g, Text.fit(it.name(), Math.round(w), true), Math.round(x1), Math.round(ty), Render.alpha(Render.TEXT, a));
        ty += 12;
        // The creation time is read as epoch seconds and formatted as day, short month and year in
        // the system time zone.
        for (String line : new String[]{"by " + it.author(), downloads(it.downloads()) + "  ·  " + size(it.size()),
                DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ROOT)
                        .format(Instant.ofEpochSecond(it.created()).atZone(ZoneId.systemDefault()))}) {
            Text.scaled(g, Text.fit(line, Math.round(w / 0.75f), false), x1, ty, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
            ty += 9;
        }
        float b2 = bottom, bh = 16;
        StylePack local = Community.installed(it);
        boolean active = local != null && TextureLibrary.isActive(local);
        String main = it.id().equals(working) ? "Downloading…" : active ? "In use" : local != null ? "Apply" : "Get and apply";
        // The main button is disabled when the item is already in use, so it registers no click.
        button(g, mx, my, main, x1, b2 - bh, x2, b2, active ? Ui.Style.DISABLED : Ui.Style.PRIMARY, "c_main", () -> getCommunity(it));
        b2 -= bh + 5;
        // Items the user published can be taken down; everyone else's can be reported. Both need a
        // second click, armed per item id.
        if (Community.isMine(it)) {
            String key = "c_del_" + it.id();
            button(g, mx, my, armed(key) ? "Sure?" : "Take down", x1, b2 - bh, x2, b2, Ui.Style.DANGER, "c_del", () -> {
                if (!armed(key)) { arm(key); click(); return; }
                confirm = null;
                Community.remove(it, err -> Toasts.show("Community", err == null ? "Taken down" : err, err == null));
                // The selection is cleared at once, without waiting for the removal callback.
                selectedC = null; click();
            });
        } else {
            String key = "c_rep_" + it.id();
            button(g, mx, my, armed(key) ? "Report it?" : "Report", x1, b2 - bh, x2, b2, Ui.Style.SECONDARY, "c_rep", () -> {
                if (!armed(key)) { arm(key); click(); return; }
                confirm = null;
                Community.report(it, err -> Toasts.show("Community", err == null ? "Thanks, reported" : err, err == null));
                click();
            });
        }
    }

    private void publish(StylePack p) {
        // Shares the working guard with downloads, so nothing publishes while a download runs.
        if (working != null) return;
        working = p.id();
        click();
        Community.publish(p, p.name(), err -> {
            working = null;
            Toasts.show("Community", err == null ? p.name() + " is now public" : err, err == null);
        });
    }


    /**
     * Hover first, then the clicked selection, then the current slot's active pack. Favorites,
     * uploads and EXTRAS with nothing hovered or selected give null.
     */
    private Entry inspected() {
        if (hovered != null) return hovered;
        if (selected != null) return selected;
        if (view == View.COLLECTION && collection != StyleCollection.EXTRAS)
            return new Entry(collection, TextureLibrary.active(collection));
        return null;
    }

    private void inspectorPanel(class_332 g, int mx, int my, float a) {
        float x1 = insX, x2 = wx + ww - 6, y1 = wy + 50, y2 = wy + wh - 6;
        Ui.panel(g, x1, y1, x2, y2, a);
        // The two tab buttons split the panel width minus the 8-pixel margins and a 4-pixel gap.
        float half = ((x2 - x1 - 16) - 4) / 2, tx = x1 + 8, ty = y1 + 8;
        button(g, mx, my, "Details", tx, ty, tx + half, ty + 16, themesTab ? Ui.Style.SECONDARY : Ui.Style.PRIMARY,
                "tab_details", () -> { themesTab = false; click(); });
        button(g, mx, my, "Themes", tx + half + 4, ty, x2 - 8, ty + 16, themesTab ? Ui.Style.PRIMARY : Ui.Style.SECONDARY,
                "tab_themes", () -> { themesTab = true; click(); });

        float top = ty + 16 + 8;
        // Both tabs draw into the same area under the tab buttons, down to 8 pixels above the
        // panel bottom.
        if (themesTab) themes(g, mx, my, x1 + 8, x2 - 8, top, y2 - 8, a);
        else inspector(g, mx, my, x1 + 8, x2 - 8, top, y2 - 8, a);
    }

    private void inspector(class_332 g, int mx, int my, float x1, float x2, float y, float bottom, float a) {
        Entry e = inspected();
        float w = x2 - x1, h = w * 160f / 256f;
        Render.roundRect(g, x1, y, x2, y + h, 4f, Render.alpha(0xFF121216, a));
        if (e == null) {
            Text.centered(g, "Hover a style", Math.round((x1 + x2) / 2), Math.round(y + h / 2 - 4), Render.alpha(Render.TEXT_DIM, a));
            return;
        }
        thumb(g, thumbOf(e), x1, y, w, h, a);
        Render.roundRectStroke(g, x1, y, x2, y + h, 4f, Render.alpha(0x1FFFFFFF, a));
        // Clicking the large preview opens the zoom overlay for the same entry.
        hit(x1, y, x2, y + h, b -> { zoom = e; zoomAt = System.nanoTime(); click(); });

        float ty = y + h + 8;
        Text.drawBold(g, Text.fit(e.name(), Math.round(w), true), Math.round(x1), Math.round(ty), Render.alpha(Render.TEXT, a));
        ty += 12;
        String by = e.pack() == null ? "Minecraft default"
                : e.pack().builtin() ? "SOUL Textures" : "Your upload";
        Text.scaled(g, Text.fit(by, Math.round(w / 0.75f), false), x1, ty, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
        ty += 9;
        // For a slot pack, this line names what the slot is using now, which may differ from the
        // inspected pack.
        String now = e.collection() == StyleCollection.EXTRAS
                ? (e.active() ? "Turned on" : "Off") : e.collection().label + ": " + activeName(e.collection());
        Text.scaled(g, Text.fit(now, Math.round(w / 0.75f), false), x1, ty, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
        // Built-in packs that have not been downloaded show their download size.
        if (e.pack() != null && e.pack().builtin() && !TextureLibrary.downloaded(e.pack())) {
            ty += 9;
            Icons.glyph(g, G_DOWNLOAD, x1 + 3.5f, ty + 3, 7, Render.alpha(Render.TEXT_DIM, a));
            Text.scaled(g, size(e.pack().size()) + " download on first use", x1 + 10, ty, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
        }

        // Buttons stack upward from the panel bottom, each 16 tall with 5 between them; b2 tracks
        // the next free bottom edge.
        float b2 = bottom, bh = 16;
        boolean extra = e.collection() == StyleCollection.EXTRAS, active = e.active();
        String main = extra ? (active ? "Turn off" : "Turn on") : (active ? "Active" : "Apply");
        // Only a slot pack that is already active is disabled; an active extra stays clickable so
        // it can be turned off.
        button(g, mx, my, main, x1, b2 - bh, x2, b2, !extra && active ? Ui.Style.DISABLED : Ui.Style.PRIMARY,
                "insp_main", () -> applyEntry(e));
        b2 -= bh + 5;
        // Only the user's own uploads can be published. Ids containing "_community_" are kept out,
        // so an installed community pack is not offered for publishing.
        if (e.pack() != null && !e.pack().builtin() && !e.pack().id().contains("_community_")) {
            String pl = e.pack().id().equals(working) ? "Publishing…" : "Publish to community";
            button(g, mx, my, pl, x1, b2 - bh, x2, b2, Ui.Style.SECONDARY, "insp_pub", () -> publish(e.pack()));
            b2 -= bh + 5;
        }
        if (EditableTextures.editable(e.collection())) {
            // User packs are edited in place; built-in packs and Vanilla open the editor on a
            // copy.
            String el = e.pack() != null && !e.pack().builtin() ? "Edit" : "Edit a copy";
            button(g, mx, my, el, x1, b2 - bh, x2, b2, Ui.Style.SECONDARY, "insp_edit",
                    () -> { click(); field_22787.method_1507(new TextureEditorScreen(this, e.collection(), e.pack())); });
            b2 -= bh + 5;
        }
        if (e.pack() != null) {
            boolean fav = TextureLibrary.isFavorite(e.pack());
            // Built-in packs can only be favorited; user packs can also be deleted.
            if (!e.pack().builtin()) {
                String del = "del_" + e.pack().id();
                button(g, mx, my, armed(del) ? "Sure?" : "Delete", x1, b2 - bh, x2, b2, Ui.Style.DANGER, "insp_del", () -> {
                    // The delete takes effect only on the second click within three seconds; it
                    // also drops the selection so the inspector stops showing the deleted pack.
                    if (armed(del)) { TextureLibrary.delete(e.pack()); confirm = null; selected = null;
                        Toasts.show("Textures", "Deleted " + e.pack().name(), false); }
                    else arm(del);
                    click();
                });
                b2 -= bh + 5;
            }
            button(g, mx, my, fav ? "Unfavorite" : "Favorite", x1, b2 - bh, x2, b2, Ui.Style.SECONDARY, "insp_fav",
                    () -> toggleFavorite(e.pack()));
        }
    }

    private void themes(class_332 g, int mx, int my, float x1, float x2, float top, float bottom, float a) {
        float viewH = bottom - top;
        // The whole tab scrolls as one area under the "themes" key, the only inspector content the
        // wheel moves.
        float sc = stepScroll("themes", viewH);
        g.method_44379(Math.round(x1 - 4), Math.round(top), Math.round(x2 + 4), Math.round(bottom));
        clip = new float[]{x1 - 4, top, x2 + 4, bottom};
        float y = top - sc, start = y;

        // Loadouts: your own named sets, above the shipped themes.
        Ui.caps(g, "YOUR LOADOUTS", x1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 12;
        float sw = Ui.buttonWidth("Save");
        Ui.field(g, x1, y, x2 - sw - 4, y + 16, focus == Field.LOADOUT, a);
        // The caret blinks on a one-second cycle: visible for 0.5 s, hidden for 0.5 s, only while
        // the loadout field has focus.
        boolean caret = focus == Field.LOADOUT && (System.nanoTime() / 500_000_000) % 2 == 0;
        // The placeholder shows only when the field is empty and unfocused, so focusing it shows a
        // bare caret.
        boolean empty = loadoutName.isEmpty() && focus != Field.LOADOUT;
        Text.draw(g, empty ? "Name" : Text.fit(loadoutName, Math.round(x2 - x1 - sw - 20), false) + (caret ? "|" : ""),
                Math.round(x1 + 8), Math.round(y + 4), Render.alpha(empty ? Render.TEXT_DIM : Render.TEXT, a));
        hit(x1, y, x2 - sw - 4, y + 16, b -> { focus = Field.LOADOUT; });
        button(g, mx, my, "Save", x2 - sw, y, x2, y + 16, Ui.Style.PRIMARY, "save_loadout", this::saveLoadout);
        y += 22;

        for (String name : TextureLibrary.loadouts()) {
            float h = 26;
            // Each loadout row is 26 tall with 4 between rows; its hover animation is keyed by the
            // loadout name.
            float hv = anim("lo_" + name, over(mx, my, x1, y, x2, y + h), 18f);
            Ui.row(g, x1, y, x2, y + h, hv, a);
            Text.drawBold(g, Text.fit(name, Math.round(x2 - x1 - 70), true), Math.round(x1 + 6), Math.round(y + 4), Render.alpha(Render.TEXT, a));
            Text.scaled(g, TextureLibrary.loadoutSize(name) + " styles", x1 + 6, y + 15, 0.75f, Render.alpha(Render.TEXT_DIM, a), false);
            String del = "lo_del_" + name;
            // The delete button is the confirm label's button width minus 6, and the Load button
            // sits just left of it.
            float dw = Ui.buttonWidth(armed(del) ? "?" : "×") - 6;
            button(g, mx, my, armed(del) ? "?" : "×", x2 - 4 - dw, y + 5, x2 - 4, y + h - 5, Ui.Style.DANGER, "lo_x_" + name, () -> {
                // The first click arms deletion of this loadout; a second click within three
                // seconds deletes it.
                if (armed(del)) { TextureLibrary.deleteLoadout(name); confirm = null; } else arm(del);
                click();
            });
            float lw = Ui.buttonWidth("Load");
            button(g, mx, my, "Load", x2 - 8 - dw - lw, y + 5, x2 - 8 - dw, y + h - 5, Ui.Style.SECONDARY, "lo_load_" + name, () -> {
                TextureLibrary.loadLoadout(name); Toasts.show("Textures", "Loaded " + name, true); click();
            });
            y += h + 4;
        }
        // Shows a hint and reserves 18 pixels when there are no loadouts.
        if (TextureLibrary.loadouts().isEmpty()) {
            Text.wrapped(g, "Save your current look to switch back to it later.", x1, y, Math.round(x2 - x1), 0.75f, 8, 3,
                    Render.alpha(Render.TEXT_DIM, a));
            y += 18;
        }
        y += 8;

        Ui.caps(g, "THEMES", x1 + 1, y, Render.alpha(Render.TEXT_DIM, a));
        y += 12;
        for (TextureLibrary.Theme t : TextureLibrary.themes()) {
            float h = 52;
            boolean on = TextureLibrary.themeActive(t);
            float hv = anim("th_" + t.name(), over(mx, my, x1, y, x2, y + h), 18f);
            float sel = anim("thon_" + t.name(), on, 14f);
            Render.roundRect(g, x1, y, x2, y + h, 8f, Render.alpha(Render.lerpColor(0x0FFFFFFF, 0x1CFFFFFF, Math.max(hv * 0.8f, sel * 0.5f)), a));
            Render.roundRectStroke(g, x1, y, x2, y + h, 8f, 0.5f + sel * 0.5f,
                    Render.alpha(Render.lerpColor(Render.lerpColor(0x12FFFFFF, 0x2EFFFFFF, hv), Render.ACCENT, sel), a));
            // A strip of up to six of this theme's thumbnails as its preview.
            int n = Math.max(1, Math.min(t.styles().size(), 6));
            // The strip shows up to six cells, one for each style in the theme up to that limit.
            // The minimum of 1 keeps the cell width finite for a theme with no styles.
            float sx = x1 + 5, cellW = (x2 - x1 - 10) / n, sh = 26;
            int k = 0;
            for (Map.Entry<StyleCollection, StylePack> s : t.styles().entrySet()) {
                if (k >= n) break;
                float cx1 = sx + k * cellW;
                // Every cell after the first starts 1 pixel later, leaving a thin gap between
                // previews.
                thumb(g, Thumbnails.get(s.getKey(), s.getValue()), cx1 + (k == 0 ? 0 : 1), y + 5, cellW - (k == 0 ? 0 : 1), sh, a);
                k++;
            }
            Render.roundRectStroke(g, x1 + 5, y + 5, x2 - 5, y + 5 + sh, 3f, Render.alpha(0x14FFFFFF, a));
            Text.drawBold(g, Text.fit(t.name(), Math.round(x2 - x1 - 60), true), Math.round(x1 + 8), Math.round(y + 38), Render.alpha(Render.TEXT, a));
            String st = on ? "In use" : "Apply";
            float lw = Text.widthBold(st) + 14;
            Render.roundRect(g, x2 - 6 - lw, y + 35, x2 - 6, y + 48, 6f, Render.alpha(on ? Render.ACCENT : Render.lerpColor(0x14FFFFFF, 0x2BFFFFFF, hv), a));
            Text.centeredBold(g, st, Math.round(x2 - 6 - lw / 2), Math.round(y + 38), Render.alpha(on ? Render.ON_ACCENT : Render.TEXT, a));
            // The whole theme card is clickable and applies the theme even if it is already in
            // use.
            hit(x1, y, x2, y + h, b -> {
                TextureLibrary.applyTheme(t);
                Toasts.show("Textures", t.name() + " theme applied", true);
                click();
            });
            y += h + 4;
        }
        // Recorded after drawing, so the next frame's stepScroll clamps with this height.
        contentH.put("themes", Math.round(y - start));
        clip = null;
        g.method_44380();
        scrollbar(g, "themes", x2 + 3, top, viewH, a);
    }

    private void saveLoadout() {
        String name = loadoutName.trim();
        // An empty or blank name is refused and focus returns to the field so the user can type
        // one.
        if (name.isEmpty()) { Toasts.show("Textures", "Name the loadout first", false); focus = Field.LOADOUT; return; }
        TextureLibrary.saveLoadout(name);
        // After a successful save the field is emptied and unfocused.
        loadoutName = ""; focus = Field.NONE;
        Toasts.show("Textures", "Saved " + name, true);
        click();
    }


    // An enlarged preview of one style over a dark backdrop.

    private void zoomOverlay(class_332 g) {
        // The overlay fades in over 0.18 s from the click that opened it.
        float k = Ease.outCubic((System.nanoTime() - zoomAt) / 1_000_000_000f / 0.18f);
        g.method_71048();
        Render.roundRect(g, wx, wy, wx + ww, wy + wh, 12, Render.alpha(0xD0000000, k));
        // The preview is 80% of the window width, limited so it fits 70 pixels short of the window
        // height at 256:160. Example: ww 720 and wh 430 give 576 × 360.
        float w = Math.min(ww * 0.8f, (wh - 70) * 256 / 160f), h = w * 160f / 256f;
        // The image grows from 94% to full size as k reaches 1, centred and lifted 10 pixels to
        // leave room for the captions.
        float s = 0.94f + 0.06f * k, x = vw / 2f - (w * s) / 2, y = vh / 2f - (h * s) / 2 - 10;
        thumb(g, thumbOf(zoom), x, y, w * s, h * s, k);
        Render.roundRectStroke(g, x, y, x + w * s, y + h * s, 4f, Render.alpha(0x40FFFFFF, k));
        Text.centeredBold(g, zoom.name() + "  ·  " + zoom.collection().label, vw / 2, Math.round(y + h * s + 8), Render.alpha(Render.TEXT, k));
        Text.scaled(g, "Left-click to apply · anywhere else closes", vw / 2f - Text.width("Left-click to apply · anywhere else closes") * 0.75f / 2,
                y + h * s + 20, 0.75f, Render.alpha(Render.TEXT_DIM, k), false);
        Entry e = zoom;
        float zx = x, zy = y, zw = w * s, zh = h * s;
        // The overlay replaces every region painted beneath it. A click on the image comes first
        // because it was added last; a left-click there applies, and a click anywhere else closes.
        hits.clear();
        hits.add(new Hit(0, 0, vw, vh, b -> { zoom = null; click(); }));
        hits.add(new Hit(zx, zy, zx + zw, zy + zh, b -> {
            zoom = null;
            if (b == 0) applyEntry(e); else click();
        }));
    }

    // Input

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The event position is scaled to UI pixels like the hit boxes. Focus is cleared before
        // any handler runs, so clicking a text field re-focuses it and clicking anywhere else ends
        // typing.
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
        focus = Field.NONE;
        // Newest-first, so later layers such as buttons, the inspector and the zoom overlay win
        // over what lies under them.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit h = hits.get(i);
            if (mx >= h.x1 && my >= h.y1 && mx < h.x2 && my < h.y2) {
                h.c.click(event.method_74245());
                return true;
            }
        }
        // A click that hits nothing is not consumed.
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is ignored while zooming but still consumed, so nothing behind the overlay
        // moves.
        if (zoom != null) return true;
        double mx = mouseX / ui;
        // The pointer's column picks the list: sidebar, grid, or the themes tab; the Details tab
        // never scrolls. The scroll input is read as scrollY.
        String key = mx < wx + sideW ? "side" : mx >= insX ? (themesTab ? "themes" : null) : "grid";
        // Each wheel notch moves the target 28 pixels; stepScroll clamps it on the next frame, so
        // overshooting here is harmless.
        if (key != null) scrollTarget.put(key, scrollTarget.getOrDefault(key, 0f) - (float) scrollY * 28);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;
        // With the zoom open every key is consumed, and only Escape or Enter close it.
        if (zoom != null) { if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER) zoom = null; return true; }

        // While a field has focus every key is consumed, so shortcuts like F and the menu bind
        // cannot fire while typing.
        if (focus != Field.NONE) {
            switch (key) {
                case GLFW.GLFW_KEY_ESCAPE -> focus = Field.NONE;
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Enter saves in the loadout field; in search it only ends focus, since search
                    // filters as you type.
                    if (focus == Field.LOADOUT) saveLoadout(); else focus = Field.NONE;
                }
                // Ctrl+Backspace clears the whole field; plain Backspace removes one char and
                // leaves an empty field empty.
                case GLFW.GLFW_KEY_BACKSPACE -> edit(s -> ctrl ? "" : (s.isEmpty() ? s : s.substring(0, s.length() - 1)));
                // Pasted text has its line breaks removed so the one-line field stays on one line.
                case GLFW.GLFW_KEY_V -> { if (ctrl) edit(s -> (s + field_22787.field_1774.method_1460()).replaceAll("[\\r\\n]", "")); }
                default -> {}
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        // The slash focuses search; the matching character event is swallowed through
        // swallowSlash.
        if (key == GLFW.GLFW_KEY_SLASH) { focus = Field.SEARCH; swallowSlash = true; return true; }
        // F toggles the favorite of the hovered card; Vanilla cards have no pack and are skipped.
        if (key == GLFW.GLFW_KEY_F && hovered != null && hovered.pack() != null) {
            TextureLibrary.toggleFavorite(hovered.pack());
            Toasts.show("Favorites", (TextureLibrary.isFavorite(hovered.pack()) ? "Added " : "Removed ") + hovered.name(), TextureLibrary.isFavorite(hovered.pack()));
            click();
            return true;
        }
        // The bind that opened the menu closes it again.
        if (SoulClient.texturesKey.method_1417(event)) { method_25419(); return true; }
        return super.method_25404(event);
    }

    private void edit(UnaryOperator<String> op) {
        // The search is capped at 32 characters and the loadout name at 24; every search edit
        // scrolls the grid back to the top.
        if (focus == Field.SEARCH) { search = cap(op.apply(search), 32); resetScroll("grid"); }
        else if (focus == Field.LOADOUT) loadoutName = cap(op.apply(loadoutName), 24);
    }

    /**
     * Truncates by UTF-16 char count, so a cut can land inside a surrogate pair.
     */
    private static String cap(String s, int max) { return s.length() > max ? s.substring(0, max) : s; }

    @Override
    public boolean method_25400(class_11905 event) {
        int cp = event.comp_4793();
        if (swallowSlash) { swallowSlash = false; if (cp == '/') return true; } // the '/' that opened search also arrives as a char
        // Control characters below 32 and DEL are ignored. toChars turns a supplementary code
        // point into its surrogate pair before it is appended.
        if (cp >= 32 && cp != 127 && focus != Field.NONE) {
            String ch = new String(Character.toChars(cp));
            edit(s -> s + ch);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        // A parent main menu gets reopen() first, so it can rerun its own entrance before being
        // shown again.
        if (parent instanceof SoulMenuScreen menu) menu.reopen();
        field_22787.method_1507(parent);
    }
}
