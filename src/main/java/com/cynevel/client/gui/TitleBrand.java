/*
 * Draws the title-screen branding and builds its widgets, with the widget builder and the
 * per-frame methods sharing static state. addWidgets must run before overlay: it starts the
 * one-time skin lookup, records whether the screen was wide, stores the skin box coordinates and
 * keeps references to the theme and website buttons. overlay then re-syncs the theme label each
 * frame and places the name pill from the stored skin box. render draws the wordmark scaled to the
 * window width. The nested model widget animates the player figure over time and turns it when
 * dragged.
 */
package com.cynevel.client.gui;

import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.module.modules.CosmeticsModule;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.SoulTextures;
import com.cynevel.client.util.Text;
import com.cynevel.client.util.Theme;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_10055;
import net.minecraft.class_1144;
import net.minecraft.class_11909;
import net.minecraft.class_1299;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Title-screen branding: the SOUL wordmark (emblem + letters) centred near the
 * top, the theme and website buttons, and on wide screens a spinning skin model
 * with a name pill and cosmetics button. The wordmark draws only when the
 * textures are loaded.
 */
public final class TitleBrand {
    private static final String VERSION = "1.0.0";

    private TitleBrand() {}

    /** Wordmark only (emblem + letters) — the footer is separate. */
    public static void render(class_332 g, int width, float alpha) {
        if (!SoulTextures.ready || alpha <= 0.01f) return;
        // Below 520 px wide everything shrinks in proportion: at width 260, k is 0.5, so letterH
        // is 13 and emblem is 15; widths of 520 or more keep full size.
        float k = Math.min(1f, width / 520f); // gentle downscale for narrow windows
        float letterH = 26f * k;
        float emblem = 30f * k;
        // Keeps the 128:90 cell ratio, so letterH 26 gives a cell width of about 36.98.
        float cell = letterH * 128f / 90f; // wordmark letter cells (128×90 @90h)
        float gap = 10f * k;
        // At k = 1 the row is 30 + 10 + 4 × 36.98 ≈ 187.9 px wide, and x centres that whole row
        // rather than the letters alone.
        float total = emblem + gap + cell * 4;
        float x = width / 2f - total / 2f;
        float y = 34f;
        Render.glow(g, x + emblem / 2f, y + letterH / 2f, 34f * k, 30f * k,
                Render.alpha(Render.ACCENT_GLOW, 0.12f * alpha));
        Render.emblem(g, x + emblem / 2f, y + letterH / 2f, emblem, Render.alpha(0xFFFFFFFF, alpha));
        for (int i = 0; i < 4; i++) {
            Render.wordmarkLetter(g, i, x + emblem + gap + i * cell, y, letterH, Render.alpha(0xFFFFFFFF, alpha));
        }
    }

    private static final class Model extends class_339 {
        /**
         * Starting yaw is added to 180 when drawn, so the model first faces 210 degrees.
         */
        private float yaw = 30f;
        private float lastX;
        private long last = System.nanoTime();

        Model(int x, int y, int w, int h) {
            super(x, y, w, h, class_2561.method_43473());
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
            long now = System.nanoTime();
            // Wrap the phase to one hour so float precision does not degrade
            // as the client runs for hours.
            float t = (now % 3_600_000_000_000L) / 1e9f;
            last = now;
            var st = new class_10055();
            st.field_53520 = CosmeticsModule.skinFor(skin.get());
            st.field_53528 = -2147483641;
            st.field_58171 = class_1299.field_6097;
            st.field_61820 = 0xF000F0;
            st.field_53329 = 0.6f;
            st.field_53330 = 1.8f;
            st.field_53328 = t * 20f;
            // Oscillates between 2 and 14 with a period of about 7 seconds (2π / 0.9).
            st.field_53537 = 8f + 6f * (float) Math.sin(t * 0.9f);
            // Swings ±4 with a period of about 3.7 seconds.
            st.field_53536 = 4f * (float) Math.sin(t * 1.7f);
            st.field_53446 = 180f + yaw;
            // Pad the scissor horizontally and raise its top so head/arms
            // never clip.
            int pad = method_25368() / 2;
            // Model scale is the widget height over 2.5, so the 124 px box gives 49.6. The clip
            // box extends half the widget width on each side (36 px for width 72) and 14 px above
            // the top.
            g.method_70856(st, method_25364() / 2.5f, new Vector3f(0f, 1.05f, 0f),
                    new Quaternionf().rotateZ((float) Math.PI), null,
                    method_46426() - pad, method_46427() - 14, method_46426() + method_25368() + pad, method_46427() + method_25364());
        }

        @Override
        public void method_25348(class_11909 event, boolean doubleClick) {
            lastX = (float) event.comp_4798();
        }

        @Override
        protected void method_25349(class_11909 event, double dx, double dy) {
            // Dragging right lowers yaw: 10 px of drag turns the model by 25 degrees.
            yaw -= (float) dx * 2.5f;
        }

        /**
         * Both remaining overrides are empty, so the widget adds nothing through these hooks.
         */
        @Override
        public void method_25354(class_1144 soundManager) {}

        @Override
        protected void method_47399(class_6382 narrationElementOutput) {}
    }

    private static class_4185 themeButton;
    /** Player skin lookup, fetched once without blocking. */
    private static Supplier<class_8685> skin;
    /**
     * Set only by addWidgets on wide screens; overlay uses skinY to place the name pill.
     */
    private static int skinX, skinY, skinW, skinH;
    /**
     * Records whether the screen was at least 500 px wide when the widgets were built.
     */
    private static boolean sides;

    private static class_2561 themeLabel() {
        return SoulClient.clientLabel("Theme: " + Theme.current().label);
    }

    private static int panelX(int width) {
        // Centre of the right-side panel: at width 1000 it sits 160 px from the right edge (x
        // 840), and the distance never drops below 80 px.
        return width - Math.max(80, Math.round(width * 0.16f));
    }

    private static class_4185 siteButton;

    /** Theme cycler + website button; on wide screens also the skin model and cosmetics button. */
    public static void addWidgets(class_437 screen, List<class_339> widgets) {
        class_310 mc = class_310.method_1551();
        // The supplier is static, so the lookup starts once and later screens reuse it.
        if (skin == null) {
            // non-blocking lookup — the model picks up the skin once it is available
            skin = mc.method_1582().method_73544(mc.method_53462(), false);
        }
        sides = screen.field_22789 >= 500;
        siteButton = class_4185.method_46430(
                        SoulClient.clientLabel("Website"),
                        class_407.method_49625(screen, "https://client-home.example/"))
                .method_46434(0, 8, Text.width("Website") + 22, 18).method_46431();
        var site = siteButton;
        // Returns early when the settings module is absent; otherwise it cycles the theme, saves
        // the config, then relabels and resizes the button. The button is re-anchored 8 px from
        // the right edge, with the website button 6 px to its left.
        themeButton = class_4185.method_46430(themeLabel(),
            b -> {
                ClientSettingsModule cs = ClientSettingsModule.get();
                if (cs == null) return;
                cs.theme.cycle(1);
                SoulConfig.save();
                b.method_25355(themeLabel());
                b.method_25358(Text.width(themeLabel().getString()) + 22);
                b.method_46421(screen.field_22789 - b.method_25368() - 8);
                site.method_46421(b.method_46426() - site.method_25368() - 6);
            }).method_46434(0, 8, Text.width(themeLabel().getString()) + 22, 18).method_46431();
        // Same right-anchoring rule as the callback, applied once the final button width is known.
        themeButton.method_46421(screen.field_22789 - themeButton.method_25368() - 8);
        site.method_46421(themeButton.method_46426() - site.method_25368() - 6);
        widgets.add(themeButton);
        widgets.add(site);
        if (!sides) return;
        int cx = panelX(screen.field_22789);
        skinW = 72;
        skinH = 124;
        skinX = cx - skinW / 2;
        // Centres the model box vertically, lifted 4 px.
        skinY = screen.field_22790 / 2 - skinH / 2 - 4;
        widgets.add(new Model(skinX, skinY, skinW, skinH));
        widgets.add(class_4185.method_46430(SoulClient.clientLabel("Cosmetics"), b -> mc.method_1507(new SoulMenuScreen(screen).openCosmetics()))
                .method_46434(cx - 55, skinY + skinH + 10, 110, 20).method_46431());
    }

    /** Keeps the theme button label in sync and draws the name pill above the skin model. */
    public static void overlay(class_332 g, int width, int height) {
        // Comparing label strings catches theme changes made elsewhere; the button is resized and
        // both buttons repositioned only when the text differs.
        if (themeButton != null && !themeButton.method_25369().getString().equals(themeLabel().getString())) {
            themeButton.method_25355(themeLabel());
            themeButton.method_25358(Text.width(themeLabel().getString()) + 22);
            themeButton.method_46421(width - themeButton.method_25368() - 8);
            if (siteButton != null) siteButton.method_46421(themeButton.method_46426() - siteButton.method_25368() - 6);
        }
        // Checks the current width as well, because the window may have shrunk since the widgets
        // were built.
        if (!sides || width < 500) return;
        class_310 mc = class_310.method_1551();
        String name = mc.method_1548().method_1676();
        int cx = panelX(width);
        // The pill holds the bold name, a 16 px gap and the "SOUL" chip with 18 px of padding.
        float pw = Text.widthBold(name) + 16 + Text.width("SOUL") + 18;
        float ph = 18;

        // name pill directly above the model
        float px1 = cx - pw / 2f, py1 = skinY - ph - 30;
        Render.roundRect(g, px1, py1, px1 + pw, py1 + ph, ph / 2f, 0x73000000);
        Render.roundRectStroke(g, px1, py1, px1 + pw, py1 + ph, ph / 2f, 0x40FFFFFF);
        Text.drawBold(g, name, Math.round(px1 + 9), Math.round(py1 + 5), Render.TEXT);
        // The inner chip starts 8 px after the name, which itself begins 9 px inside the pill.
        float sx = px1 + 9 + Text.widthBold(name) + 8;
        Render.roundRect(g, sx, py1 + 3, px1 + pw - 3, py1 + ph - 3, (ph - 6) / 2f, 0x26FFFFFF);
        // A white accent is swapped for a fixed colour so the dot stays visible against the pale
        // chip.
        Render.circle(g, sx + 6, py1 + ph / 2f, 1.6f, Render.ACCENT == 0xFFFFFFFF ? 0xFF7CF29A : Render.ACCENT);
        Text.draw(g, "SOUL", Math.round(sx + 10), Math.round(py1 + 5), Render.TEXT_DIM);
    }

    /** Version footer. */
    public static void footer(class_332 g, String text, int x, int y, int color) {
        // Opacity comes from the top byte of the colour, so 0x80 gives about 0.50;
        // near-transparent footers are skipped.
        float a = ((color >>> 24) & 0xFF) / 255f;
        if (a <= 0.01f) return;
        Text.scaled(g, "SOUL Client " + VERSION + "  ·  " + text, x + 4, y - 2, 0.75f,
                Render.alpha(Render.TEXT_DIM, a * 0.8f), false);
    }
}
