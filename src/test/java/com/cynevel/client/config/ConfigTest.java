/*
 * Writes a version-1 soul.json before the launcher starts, with stderr captured during the start.
 * The tests then check what was loaded, the warning for the one bad value, and that the migrated
 * file was saved as version 3. A second test deletes the file and watches it being written again
 * on a menu toggle and on quit. A third test rewrites the file and calls SoulConfig.load directly,
 * to show that migration steps run only for older versions. All tests share one game and one file,
 * and the last one resets the settings it changed.
 */
package com.cynevel.client.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.HudModule;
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
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** soul.json: read on start, migrated, written on change and on quit. */
class ConfigTest {
    @TempDir
    static Path gameDir;
    static Path file;
    static Launcher game;
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        file = gameDir.resolve("config/soul.json");
        // The file has to exist before the launcher starts, because the start reads it.
        Files.createDirectories(file.getParent());
        // a file from before versions were written: version 1
        Files.writeString(file, """
                {"modules": {
                  "cps": {"enabled": false, "x": 50, "y": 60, "anchor": [2, 2, 10, 20],
                          "settings": {"scale": "big", "label": "Clicks", "border": true}},
                  "armor": {"enabled": true},
                  "motionblur": {"settings": {"only_moving": true, "strength": 30}},
                  "zoom": {"settings": {"zoom_key": 86}},
                  "gone": {"enabled": true}}}""");
        System.setProperty("soul.gameDir", gameDir.toString());
        // Stderr is captured only during the start, where the bad-value warning is printed, and is
        // restored in finally even if the start throws.
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
            game.start();
        } finally {
            System.setErr(err);
        }
        game.run("join Tester");
    }

    static Setting<?> setting(String module, String id) {
        return ModuleManager.byId(module).settingById(id);
    }

    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void startReadsModulesSettingsPositionsAndAnchorsMigratesAndSkipsABadValue() throws Exception {
        // The file has cps disabled, while armor is enabled.
        HudModule cps = (HudModule) ModuleManager.byId("cps");
        assertFalse(cps.isEnabled());
        assertTrue(ModuleManager.byId("armor").isEnabled());
        // The cps "scale" value "big" cannot load, yet "label", listed after it, still does.
        assertEquals("Clicks", setting("cps", "label").get(), "the settings after the bad one still load");
        assertEquals(86, setting("zoom", "zoom_key").get());
        // The anchor array is kept exactly as read.
        assertArrayEquals(new int[] {2, 2, 10, 20}, cps.anchorData());
        cps.setEnabled(true);
        // The first frame measures the HUD element, and the second lays it out with that size.
        game.draw(true);
        game.draw(true); // laid out with the size the first frame measured
        // The bottom-right anchor keeps it 10 from the right and 20 from the bottom: with a scaled
        // width of 30, x = 640 - 10 - 30 = 600.
        assertEquals(640 - 10 - cps.scaledW(), cps.x, "placed from its bottom-right anchor");
        assertEquals(360 - 20 - cps.scaledH(), cps.y);
        cps.setEnabled(false);

        // The bad value falls back to the default of 1.0, and a warning names the module and
        // setting.
        assertEquals(1.0, setting("cps", "scale").get(), "the bad value is skipped");
        assertTrue(log.toString().contains("Ignoring bad value for cps.scale"), log.toString());

        // The file had border true; the step from version 1 to 2 turns HUD borders off.
        assertFalse(((Setting.Bool) setting("cps", "border")).on(), "v1 -> 2: HUD borders off");
        // only_moving was true; the step from version 2 to 3 turns it off, while strength keeps
        // 30.
        assertFalse(((Setting.Bool) setting("motionblur", "only_moving")).on(), "v2 -> 3");
        assertEquals(30.0, setting("motionblur", "strength").get());
        assertEquals(3, saved().get("version").getAsInt(), "migrated file saved at once");
    }

    @Test
    void writtenWhenAModuleIsToggledInTheMenuAndOnQuit() throws Exception {
        // The file is deleted so that its reappearance proves a write.
        Files.delete(file);
        game.run("key RIGHT_SHIFT");
        game.run("wait 300");
        class_332.Drawn card = game.draw(false).texts.stream().filter(d -> d.text().equals("Clock")).findFirst().orElseThrow();
        // A right-click a little inside the Clock card's text toggles the module, and that toggle
        // alone must write the file.
        game.run("click " + (card.x() + 2) + " " + (card.y() + 3) + " right");
        assertTrue(saved().getAsJsonObject("modules").getAsJsonObject("clock").get("enabled").getAsBoolean());
        class_310.method_1551().method_1507(null);

        Files.delete(file);
        ((Setting.Text) setting("speed", "label")).set("Velocity");
        game.run("quit");
        JsonObject modules = saved().getAsJsonObject("modules");
        // Every module is written, one entry each, on quit.
        assertEquals(ModuleManager.all().size(), modules.size());
        JsonObject speed = modules.getAsJsonObject("speed");
        assertEquals("Velocity", speed.getAsJsonObject("settings").get("label").getAsString());
        assertTrue(speed.has("x") && speed.has("y"));
        // The preview setting is an action and has no saved value.
        assertFalse(modules.getAsJsonObject("killsounds").getAsJsonObject("settings").has("preview"), "actions aren't saved");
    }

    @Test
    void migrationStepsRunOnlyForOlderFilesAndBadValuesAreSkippedOneByOne() throws Exception {
        Module blur = ModuleManager.byId("motionblur");
        // A version-2 file: borders are left as they are, and only the step to version 3 runs.
        Files.writeString(file, """
                {"version": 2, "modules": {
                  "cps": {"settings": {"border": true, "bg_color": "red", "right": false}},
                  "motionblur": {"settings": {"only_moving": true, "strength": "x"}}}}""");
        SoulConfig.load();
        assertTrue(((Setting.Bool) setting("cps", "border")).on(), "borders are left alone from version 2");
        assertFalse(((Setting.Bool) blur.settingById("only_moving")).on());
        // The bad colour "red" is skipped, and "right", after it, still loads.
        assertFalse(((Setting.Bool) setting("cps", "right")).on(), "loaded past the bad colour");
        // The bad strength "x" is skipped, so the 30 loaded at start remains.
        assertEquals(30.0, blur.settingById("strength").get());

        // A version-3 file is loaded as written, with no migration step.
        Files.writeString(file, """
                {"version": 3, "modules": {"motionblur": {"settings": {"only_moving": true}}}}""");
        SoulConfig.load();
        assertTrue(((Setting.Bool) blur.settingById("only_moving")).on(), "a current file isn't migrated");
        // These settings are reset so other tests in the shared game see their defaults.
        for (String id : new String[] {"border", "right"}) setting("cps", id).reset();
        blur.settingById("only_moving").reset();
    }
}
