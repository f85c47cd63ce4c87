/*
 * Checks the /motionblur command, Toggle Sprint and Zoom's key on one game started before all
 * tests. Everything the game prints is kept in printed, so chat replies and errors can be
 * searched. The motion blur test also reads config/soul.json after each command to show the change
 * was saved, not only applied. Module state is not reset between tests.
 */
package com.cynevel.client.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.modules.ToggleSprintModule;
import com.cynevel.client.module.modules.ZoomModule;
import com.google.gson.JsonObject;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /motionblur, Toggle Sprint and Zoom's key, as SoulClient registers them in the stand-in game. */
class CommandAndKeysTest {
    @TempDir
    static Path gameDir;
    static Launcher game;
    /**
     * Never cleared, so each contains check searches everything printed since the game started,
     * including earlier commands' output.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static final class_310 mc = class_310.method_1551();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        // Autoflush is on, so each printed line reaches the buffer before the next check.
        game = new Launcher(new PrintStream(printed, true));
        game.start();
        game.run("join Tester");
    }

    static JsonObject savedMotionBlur() throws Exception {
        return SoulConfig.GSON.fromJson(Files.readString(gameDir.resolve("config/soul.json")), JsonObject.class)
                .getAsJsonObject("modules").getAsJsonObject("motionblur");
    }

    @Test
    void motionBlurCommandSetsStrengthTurnsOffAtZeroAndRefusesPastItsBounds() throws Exception {
        Module blur = ModuleManager.byId("motionblur");
        // A value of 40 both enables the module and sets its strength to 40. The chat reply says
        // Motion Blur: 40% and the file records both changes.
        game.run("cmd motionblur 40");
        assertTrue(printed.toString().contains("[chat] Motion Blur: 40%"), printed.toString());
        assertTrue(blur.isEnabled());
        assertEquals(40.0, blur.settingById("strength").get());
        assertTrue(savedMotionBlur().get("enabled").getAsBoolean());
        assertEquals(40.0, savedMotionBlur().getAsJsonObject("settings").get("strength").getAsDouble());

        // Zero turns the module off; it doesn't change the stored strength.
        game.run("cmd motionblur 0");
        assertFalse(blur.isEnabled());
        assertFalse(savedMotionBlur().get("enabled").getAsBoolean());

        // 101 is past the upper bound of 100, so it is refused with the parser's message. The
        // module stays off and the strength stays at the 40 from the first command.
        game.run("cmd motionblur 101");
        assertTrue(printed.toString().contains("Integer must not be more than 100, found 101"), printed.toString());
        assertFalse(blur.isEnabled());
        assertEquals(40.0, blur.settingById("strength").get(), "the refused value changed nothing");
    }

    @Test
    void toggleSprintHoldsTheSprintKeyInAlwaysMode() throws Exception {
        // Always is expected as the default mode. With the module on, a single tick is enough for
        // field_1867 to read as held down.
        Module sprint = ModuleManager.get(ToggleSprintModule.class);
        assertEquals("Always", sprint.settingById("mode").get());
        sprint.setEnabled(true);
        game.run("tick");
        assertTrue(mc.field_1690.field_1867.method_1434(), "sprint key down without holding it");
        // Presses and lets go of the real key, after which field_1867 must still read as held.
        game.run("key LEFT_CONTROL");
        game.run("tick");
        assertTrue(mc.field_1690.field_1867.method_1434(), "still down after the real key is let go");
        // Turning the module off releases the key at once, with no tick in between.
        sprint.setEnabled(false);
        assertFalse(mc.field_1690.field_1867.method_1434(), "released when the module is turned off");
    }

    @Test
    void zoomKeyHeldZooms() throws Exception {
        ZoomModule zoom = ZoomModule.active();
        // press C holds the key until release C, unlike key, which lets go of it again.
        game.run("press C");
        game.run("tick");
        // apply narrows the base FOV of 70 and sensitivityFactor drops below 1 while the key is
        // held. onScroll reports whether it used the scroll, which happens only while zoomed.
        assertTrue(zoom.apply(70f) < 70f, "the FOV narrows while C is held");
        assertTrue(zoom.sensitivityFactor() < 1, "and the mouse slows");
        assertTrue(zoom.onScroll(1), "scrolling adjusts the zoom while zoomed");
        game.run("release C");
        game.run("tick");
        assertFalse(zoom.onScroll(1), "not zooming once the key is up");
    }
}
