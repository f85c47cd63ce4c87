/*
 * Plays the SOUL menu by sending key, click, drag and type commands to the launcher, then reads
 * back the texts a frame draws, with their positions. The helpers keep only text at or right of a
 * given x, which separates the side tabs (left of 200), the card grid (from 200) and the settings
 * sheet (from 300 or 400). After each test closeScreen clears any open screen, so every test
 * starts in the joined game. Saved state is checked in config/soul.json of the shared game folder.
 */
package com.cynevel.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The SOUL menu, its settings sheet and the module toggle keys, played through the stand-in game. */
class MenuTest {
    @TempDir
    static Path gameDir;
    static Launcher game;
    static final class_310 mc = class_310.method_1551();
    /** Where the settings sheet's controls end, in GUI units of the 640x360 window. */
    static final int EDGE = 486;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
    }

    @AfterEach
    void closeScreen() {
        // No screen is left open for the next test; the toggle key test depends on this, because
        // its key is ignored while a screen is open.
        mc.method_1507(null);
    }

    static void run(String... lines) throws Exception {
        for (String line : lines) game.run(line);
    }

    /** The texts the open screen draws from x on, top to bottom. */
    static List<class_332.Drawn> drawn(int fromX) {
        // Sorting by y and then x makes the list read like the screen, and find() takes the
        // topmost match.
        return game.draw(false).texts.stream().filter(d -> d.x() >= fromX)
                .sorted(Comparator.comparingInt(class_332.Drawn::y).thenComparingInt(class_332.Drawn::x)).toList();
    }

    static List<String> texts(int fromX) {
        return drawn(fromX).stream().map(class_332.Drawn::text).toList();
    }

    static class_332.Drawn find(String text, int fromX) {
        return drawn(fromX).stream().filter(d -> d.text().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " is not drawn: " + texts(0)));
    }

    static void click(String text, int fromX, String... right) throws Exception {
        class_332.Drawn d = find(text, fromX);
        // The offsets land inside the text; passing any extra argument makes the click a
        // right-click.
        run("click " + (d.x() + 2) + " " + (d.y() + 3) + (right.length > 0 ? " right" : ""));
    }

    static JsonObject saved(String id) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/soul.json")))
                .getAsJsonObject().getAsJsonObject("modules").getAsJsonObject(id);
    }

    static void openSettings(String card) throws Exception {
        run("key RIGHT_SHIFT", "wait 300");
        // The card is looked for from x 200, so a tab with the same name is not clicked.
        click(card, 200);
        run("wait 300");
    }

    @Test
    void menuKeyOpensTheModsPageWhoseTabsCardsAndRightClickWork() throws Exception {
        run("key RIGHT_SHIFT", "wait 300");
        assertInstanceOf(SoulMenuScreen.class, mc.field_1755);
        assertTrue(texts(0).containsAll(List.of("All Mods", "All", "Enabled", "HUD", "PvP", "Visual", "World", "Performance", "Utility")));
        click("Enabled", 0);
        run("wait 300");
        assertTrue(texts(200).contains("Coordinates"));
        assertFalse(texts(200).contains("Armor Status"), "off by default");
        click("PvP", 0);
        run("wait 300");
        assertTrue(texts(200).contains("Toggle Sprint"));
        assertFalse(texts(200).contains("FPS"));
        click("All", 0);
        run("wait 300");
        // A right-click toggles the module in place, without opening its settings.
        click("Armor Status", 200, "right");
        assertTrue(ModuleManager.byId("armor").isEnabled());
        assertTrue(saved("armor").get("enabled").getAsBoolean(), "the toggle is saved");
        click("Armor Status", 200);
        run("wait 300");
        assertTrue(texts(300).contains("Shows your armor durability."), "a card click opens its settings");
        // Escape leaves the sheet and Right Shift closes the menu; the two waits let it fade out
        // and draw a last frame.
        run("key ESCAPE", "key RIGHT_SHIFT", "wait 300", "wait 50");
        assertNull(mc.field_1755, "the menu key closes the menu");
    }

    static List<String> search(String query) throws Exception {
        run("key RIGHT_SHIFT", "wait 300", "type " + query, "wait 300");
        mc.field_1729.x = mc.field_1729.y = 0; // no card hovered, so no description shows
        // Only card texts are kept: below y 100, left of 500, containing a letter, and not the
        // Enabled or Disabled status.
        List<String> cards = drawn(200).stream().filter(d -> d.y() > 100 && d.x() < 500).map(class_332.Drawn::text)
                .filter(t -> t.chars().anyMatch(Character::isLetter) && !t.equals("Enabled") && !t.equals("Disabled")).toList();
        assertEquals("Search", find("Search", 200).text());
        // The menu is closed before returning, so the next search opens it afresh with an empty
        // query.
        run("key ESCAPE", "key ESCAPE", "wait 300", "wait 50");
        return cards;
    }

    @Test
    void typingSearchesNamesDescriptionsAndCategories() throws Exception {
        assertEquals(List.of("Clock"), search("clock"));
        // "xyz" matches only through Coordinates' description, not any name.
        assertEquals(List.of("Coordinates"), search("xyz"), "by description");
        List<String> utility = search("utility");
        assertTrue(utility.containsAll(List.of("Zoom", "Chat Tweaks")), "by category: " + utility);
        assertFalse(utility.contains("Coordinates"));
        // With no match, the grid shows just this message.
        assertEquals(List.of("Nothing matches \"qqq\""), search("qqq"));
    }

    @Test
    void settingsSheetEditsEachKindOfSetting() throws Exception {
        Module speed = ModuleManager.byId("speed");
        openSettings("Speed");
        assertTrue(texts(300).contains("Right-click to clear."), "hints show");

        click("Include vertical speed", 300);
        assertTrue(((Setting.Bool) speed.settingById("vertical")).on());

        Setting.Number scale = (Setting.Number) speed.settingById("scale");
        int y = find("Scale", 300).y() + 2;
        // Dragging to EDGE, the right end of the slider, sets the top value of 2.5.
        run("drag " + (EDGE - 52) + " " + y + " " + EDGE + " " + y);
        assertEquals(2.5, scale.get());
        assertTrue(texts(300).contains("2.50x"), "the value box shows it");
        run("click " + (EDGE - 26) + " " + y);
        assertEquals(1.5, scale.get());

        Setting.Mode unit = (Setting.Mode) speed.settingById("unit");
        y = find("Unit", 300).y() + 2;
        // Clicking the right end of the mode row moves to the next mode, and clicking further left
        // moves back.
        run("click " + (EDGE - 4) + " " + y);
        assertEquals("km/h", unit.get());
        run("click " + (EDGE - 44) + " " + y);
        assertEquals("blocks/s", unit.get());

        Setting.Text label = (Setting.Text) speed.settingById("label");
        click("SPEED", 400);
        // Ctrl+Backspace clears "SPEED", "Velo" is typed, and "city" is pasted from the clipboard,
        // giving "Velocity".
        run("press LEFT_CONTROL", "key BACKSPACE", "release LEFT_CONTROL", "type Velo", "clipboard city",
                "press LEFT_CONTROL", "key V", "release LEFT_CONTROL");
        assertEquals("SPEED", label.get(), "not committed before Enter");
        run("key ENTER");
        assertEquals("Velocity", label.get());
        assertEquals("Velocity", saved("speed").getAsJsonObject("settings").get("label").getAsString());

        Setting.Color bg = (Setting.Color) speed.settingById("bg_color");
        click("Background color", 300);
        assertTrue(texts(300).containsAll(List.of("Chroma (rainbow)", "Use theme color")), "the picker is open");
        click("Use theme color", 300);
        assertFalse(bg.followsTheme());
        class_332.Drawn chroma = find("Chroma (rainbow)", 300);
        // The picker's corner is derived from the Chroma label, and the later clicks are offsets
        // from it.
        int ox = chroma.x() - 5, oy = chroma.y() - 59; // the picker's corner
        run("click " + (ox + 50) + " " + (oy + 10), "click " + (ox + 70) + " " + (oy + 20)); // square, then hue
        run("click " + (ox + 74) + " " + (oy + 30)); // alpha
        // The readout shows the RGB as six hex digits and the alpha as a percentage; for example,
        // alpha 0x80 = 128 gives 128 / 2.55 ≈ 50.2, shown as 50%.
        String hex = String.format("#%06X  %d%%", bg.get() & 0xFFFFFF, Math.round((bg.get() >>> 24) / 2.55f));
        assertTrue(texts(300).contains(hex), "hex readout " + hex + ": " + texts(300));
        // This point lies outside the picker.
        run("click 100 300");
        assertFalse(texts(300).contains("Chroma (rainbow)"), "a click outside closes it");
        JsonObject color = saved("speed").getAsJsonObject("settings").getAsJsonObject("bg_color");
        assertEquals(bg.get().intValue(), color.get("argb").getAsInt(), "and saves it");
        assertFalse(color.get("theme").getAsBoolean());

        // "None" is the label of an unbound key, and clicking it starts listening for a key.
        click("None", 400);
        assertTrue(texts(300).contains("Press a key…"));
        run("key J");
        assertEquals(GLFW.GLFW_KEY_J, speed.keybind.get());
        click("J", 400);
        run("key ESCAPE");
        // -1 is the unbound value.
        assertEquals(-1, speed.keybind.get(), "Escape unbinds");
        click("None", 400);
        run("key J");
        click("J", 400);
        run("key BACKSPACE");
        assertEquals(-1, speed.keybind.get(), "Backspace unbinds");

        // two clicks where Reset stands, as typed: "Sure?" takes its place in the frame drawn after the first
        class_332.Drawn reset = find("Reset", 300);
        String at = "click " + (reset.x() + 2) + " " + (reset.y() + 3);
        // The first click only replaces Reset with "Sure?", so nothing changes yet.
        run(at);
        assertEquals(1.5, scale.get(), "nothing reset yet");
        run(at);
        assertEquals(1.0, scale.get());
        assertEquals("SPEED", label.get());
        assertFalse(((Setting.Bool) speed.settingById("vertical")).on());
        assertTrue(bg.followsTheme());
        run("wait 300");
        // The toast is looked for in a frame drawn with draw(true), after a wait.
        assertTrue(game.draw(true).texts.stream().anyMatch(d -> d.text().equals("Settings reset")), "toast");
    }

    @Test
    void toastsDrawOverThePresetsPageWhoseTextBoxAndFeaturedCardsPopTheirScissors() throws Exception {
        mc.field_1690.field_1842 = true; // with the GUI hidden (F1) the menu draws the toasts itself, last
        try {
            run("key RIGHT_SHIFT", "wait 300");
            click("Presets", 0);
            run("wait 300");
            // Searching from x 440 skips Halloween's Apply and hits SOUL Default's.
            click("Apply", 440); // SOUL Default's
            assertTrue(texts(300).contains("SOUL Default applied · old setup saved"), "toast: " + texts(300));
        } finally {
            mc.field_1690.field_1842 = false;
        }
    }

    @Test
    void toggleKeyBoundInTheSheetTogglesTheModuleInGame() throws Exception {
        Module clock = ModuleManager.byId("clock");
        openSettings("Clock");
        click("None", 400);
        // G becomes the toggle key; the Escapes close the sheet and then the menu, and the waits
        // cover the fade.
        run("key G", "key ESCAPE", "key ESCAPE", "wait 300", "wait 50"); // a last frame after the fade
        assertNull(mc.field_1755);
        assertFalse(clock.isEnabled());
        // Pressed with no screen open, the bound key toggles the module and saves the change.
        run("key G");
        assertTrue(clock.isEnabled());
        assertTrue(saved("clock").get("enabled").getAsBoolean(), "saved");
        run("wait 300");
        List<String> hud = game.draw(true).texts.stream().map(class_332.Drawn::text).toList();
        assertTrue(hud.containsAll(List.of("Clock", "Enabled")), "toast: " + hud);
        run("key G");
        assertFalse(clock.isEnabled());
        // With chat open, the same key leaves the module as it was.
        run("open chat", "key G");
        assertFalse(clock.isEnabled(), "not while a screen is open");
    }
}
