/*
 * Opens the title screen through the launcher's "open title" command, gathers its widgets with
 * Fabric's Screens.getButtons and checks the SOUL widgets' labels, sizes and places, then presses
 * two of them. Both tests share one launcher and one game folder, started once in start(). As a
 * result, the current theme and config/soul.json carry over from one test to the next. The theme
 * test therefore compares against the theme read just before its click, not a fixed value, so it
 * holds in either run order.
 */
package com.cynevel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.gui.SoulMenuScreen;
import com.cynevel.client.util.Theme;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_8662;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The title screen as SoulClient's AFTER_INIT handler leaves it, opened through the stand-in game. */
class TitleScreenTest {
    @TempDir
    static Path gameDir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // The game folder must be set before the Launcher is built, so that config/soul.json,
        // which the theme test reads back, is written inside the temporary folder.
        System.setProperty("soul.gameDir", gameDir.toString());
        // The launcher's printed output goes to an in-memory stream that is never read.
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
    }

    private static List<class_339> openTitle() throws Exception {
        // Reopening the screen on every call builds fresh widgets, so labels such as the theme
        // button's reflect the state at that moment.
        game.run("open title");
        assertInstanceOf(class_442.class, class_310.method_1551().field_1755);
        return Screens.getButtons(class_310.method_1551().field_1755);
    }

    /**
     * Takes the first visible widget of the button type whose label starts with the prefix. Prefix
     * matching lets "Theme: " find the theme button whatever theme is current. A miss fails with
     * every label listed, which shows what the screen did contain.
     */
    private static class_4185 button(List<class_339> buttons, String prefix) {
        return buttons.stream().filter(b -> b instanceof class_4185 && b.field_22764
                        && b.method_25369().getString().startsWith(prefix))
                .map(b -> (class_4185) b).findFirst()
                .orElseThrow(() -> new AssertionError("no visible button " + prefix + " in " + labels(buttons)));
    }

    private static List<String> labels(List<class_339> buttons) {
        return buttons.stream().map(b -> b.method_25369().getString()).toList();
    }

    @Test
    void realmsBecomesSoulModsAndTheBrandWidgetsAreAdded() throws Exception {
        List<class_339> buttons = openTitle();
        List<String> labels = labels(buttons);
        // Both the raw translation key and the English word are checked, so a leftover Realms
        // entry is caught whether or not its label was translated.
        assertFalse(labels.stream().anyMatch(l -> l.contains("menu.online") || l.contains("Realms")), labels.toString());
        class_4185 mods = button(buttons, "SOUL Mods");
        // in the Realms button's place: the third main button, 200 wide
        assertEquals(200, mods.method_25368());
        button(buttons, "Singleplayer");
        button(buttons, "Theme: " + Theme.current().label);
        button(buttons, "Website");
        button(buttons, "Cosmetics");
        // the icon buttons are hidden
        assertTrue(buttons.stream().filter(b -> b instanceof class_8662).noneMatch(b -> b.field_22764));
        // the copyright line sits at the bottom right
        class_339 copyright = buttons.stream().filter(b -> b instanceof class_7077).findFirst().orElseThrow();
        int width = class_310.method_1551().field_1755.field_22789;
        int height = class_310.method_1551().field_1755.field_22790;
        // The widget's right edge must sit 6 units in from the screen edge; with a screen 640
        // wide, x plus width must equal 634.
        assertEquals(width - 6, copyright.method_46426() + copyright.method_25368());
        // Its top sits 12 units above the bottom, so at a height of 360 its y must be 348.
        assertEquals(height - 12, copyright.method_46427());

        // Activating the Mods button must replace the open screen with SoulMenuScreen.
        mods.method_25306();
        assertInstanceOf(SoulMenuScreen.class, class_310.method_1551().field_1755);
    }

    @Test
    void themeButtonCyclesTheThemeAndSavesIt() throws Exception {
        // The theme is read before the click and never assumed, because the shared game may start
        // on any theme.
        Theme before = Theme.current();
        class_4185 theme = button(openTitle(), "Theme: ");
        theme.method_25306();
        Theme after = Theme.current();
        assertNotEquals(before, after);
        // Themes advance by ordinal and wrap around: with N themes, the one at ordinal N-1 is
        // followed by ordinal 0.
        assertEquals(Theme.values()[(before.ordinal() + 1) % Theme.values().length], after);
        // The same button object must show the new label after the click, without the screen being
        // reopened.
        assertEquals("Theme: " + after.label, theme.method_25369().getString());
        Path config = gameDir.resolve("config/soul.json");
        // The theme is saved as its label under modules.client.settings.theme, not as the enum
        // constant's name.
        JsonObject saved = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertEquals(after.label, saved.getAsJsonObject("modules").getAsJsonObject("client")
                .getAsJsonObject("settings").get("theme").getAsString());
    }
}
