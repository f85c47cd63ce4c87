/*
 * Opens the SOUL menu with Right Shift, switches to its Presets page, then drives the page by
 * clicking the text it draws. The first test saves, loads, restores, updates and deletes a preset,
 * then applies the built-in Halloween and SOUL Default presets. Clicks find their targets in one
 * drawn frame, sorted top to bottom and then left to right, so which row a label sits on decides
 * what the n-th match is. The second test calls Presets.clean and Presets.save directly. Both
 * tests share one game folder, whose preset files sit under config/soul/presets.
 */
package com.cynevel.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.google.gson.JsonObject;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Presets page of the SOUL menu, as SoulClient opens it with Right Shift in the stand-in game. */
class PresetsTest {
    @TempDir
    static Path gameDir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        System.setProperty("soul.community", "http://127.0.0.1:9/");   // the community list: this machine
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
        // The tick and the waits let the menu and then the page finish opening before anything is
        // clicked.
        game.run("key RIGHT_SHIFT");
        game.run("tick");
        game.run("wait 300");
        clickOn("Presets");
        game.run("wait 300");
    }

    /** Clicks the first text (top to bottom, left to right) the open screen draws as {@code text}. */
    static void clickOn(String text) throws Exception {
        clickOn(text, 0);
    }

    /** Clicks the n-th such text. */
    static void clickOn(String text, int n) throws Exception {
        // Ties in y are broken by x, so n counts rows first and then positions across a row;
        // skip(n) then picks the n-th match.
        class_332.Drawn d = game.draw(false).texts.stream().filter(t -> t.text().equals(text))
                .sorted(Comparator.comparingInt(class_332.Drawn::y).thenComparingInt(class_332.Drawn::x))
                .skip(n).findFirst()
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" on " + class_310.method_1551().field_1755));
        // The offset of 2 lands inside the text's drawn box rather than on its corner.
        game.run("click " + (d.x() + 2) + " " + (d.y() + 2));
    }

    static Path preset(String name) {
        // A preset's file is named after its cleaned name.
        return gameDir.resolve("config/soul/presets/" + name + ".json");
    }

    static boolean on(String id) {
        return ModuleManager.byId(id).isEnabled();
    }

    static int color(String module, String setting) {
        return ((Setting.Color) ModuleManager.byId(module).settingById(setting)).color();
    }

    @Test
    void saveLoadRestoreUpdateDeleteThenTheBuiltins() throws Exception {
        clickOn("Name your current setup");
        // "My PvP?" is stored as "My PvP", because "?" is dropped by the cleaning.
        game.run("type My PvP?");
        game.run("key ENTER");
        assertTrue(Files.exists(preset("My PvP")), "saved under the cleaned name");
        // Saving a preset changes nothing, and motion blur stays off.
        assertFalse(on("motionblur"));

        // Turning motion blur on makes the difference visible when the preset, saved with it off,
        // is loaded.
        game.run("cmd motionblur 40");
        clickOn("Load");
        assertFalse(on("motionblur"), "the preset's setup is back");
        assertTrue(Files.exists(preset(Presets.BACKUP)), "the setup before is kept");
        clickOn("Restore");
        assertTrue(on("motionblur"), "the previous setup restored");

        game.run("wait 20");
        clickOn("Update");
        JsonObject saved = SoulConfig.GSON.fromJson(Files.readString(preset("My PvP")), JsonObject.class);
        assertTrue(saved.getAsJsonObject("config").getAsJsonObject("modules").getAsJsonObject("motionblur")
                .get("enabled").getAsBoolean(), "Update saves the current setup into the preset");

        clickOn("Delete");                                   // the newest row: My PvP
        assertTrue(Files.exists(preset("My PvP")), "the first click only asks");
        clickOn("Sure?");
        assertFalse(Files.exists(preset("My PvP")));

        clickOn("Apply");                                    // Halloween, the first featured card
        assertEquals("Halloween", ModuleManager.byId("client").settingById("theme").get());
        for (String id : new String[] {"blockoutline", "hitcolor", "glint", "environment", "fog"}) assertTrue(on(id), id);
        // Colours are ARGB ints, so 0xCC in the top byte is the alpha.
        assertEquals(0xCCFF8A1F, color("blockoutline", "color"));
        assertEquals(0x80FF6A00, color("hitcolor", "color"));
        assertEquals(0xFFFF8A1F, color("glint", "color"));
        assertEquals(0xFFFF8A1F, color("hitboxes", "player_color"));
        assertEquals(0xFFFF8A1F, color("crosshair", "color"));
        assertEquals(0xFFFF8A1F, color("outline", "color"));
        assertEquals(0xFFB57CFF, color("endcrystal", "glass_color"));
        assertEquals(0x99140818, color("screentint", "top"));
        assertEquals(0x90301040, color("fog", "color"));
        assertEquals("Custom", ModuleManager.byId("environment").settingById("time").get());
        assertEquals(0xB02A1240, color("environment", "sky_color"));

        clickOn("Apply", 1);                                 // SOUL Default
        assertEquals("Black & White", ModuleManager.byId("client").settingById("theme").get());
        Setting<?> c = ModuleManager.byId("hitcolor").settingById("color");
        int applied = color("hitcolor", "color");
        // Resetting the setting and comparing shows that SOUL Default put it at exactly its
        // default.
        c.reset();
        assertEquals(color("hitcolor", "color"), applied, "every setting back to its default");
        assertTrue(on("hitcolor"), "on/off states are left alone");
    }

    @Test
    void presetNamesAreCleanedAndEmptyOnesRefused() {
        // Runs of spaces collapse to one, the ends are trimmed and "?" is dropped.
        assertEquals("my look", Presets.clean("  my   look? "));
        // Every one of / \ : * " < > | is removed, leaving "ab".
        assertEquals("ab", Presets.clean("a/b\\:*\"<>|"));
        // Names are cut to at most 32 characters.
        assertEquals(32, Presets.clean("x".repeat(40)).length());
        // A name that cleans to nothing is refused, and no nameless preset file appears.
        assertFalse(Presets.save(" ?* "), "a name of only forbidden characters is refused");
        assertTrue(Presets.list().stream().noneMatch(p -> p.name().isEmpty()));
    }
}
