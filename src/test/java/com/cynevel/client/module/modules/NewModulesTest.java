/*
 * Runs eight modules through the ModuleManager of one game that is started in a temporary
 * directory, joined as Tester and ticked once. Most tests enable a module and drive the game with
 * Launcher commands such as tick, press and open. They then read the result from the drawn texts,
 * the client's options, the player's effects or the texture manager, and disable the module again.
 * Modules, options and the world are shared by every test in the class, so the tests undo what
 * they change, mostly in finally blocks.
 */
package com.cynevel.client.module.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The eight modules of issue 3, through ModuleManager as SoulClient sets it up in the stand-in game. */
class NewModulesTest {
    @TempDir
    static Path gameDir;
    static Launcher game;
    static final class_310 mc = class_310.method_1551();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
        // One tick runs after the join, so every test starts from a world that has already been
        // ticked.
        game.run("tick");
    }

    /**
     * Fails with the class's simple name when the module is not registered, rather than with a
     * NullPointerException at the first call on it.
     */
    private static <T extends Module> T module(Class<T> type) {
        T m = ModuleManager.get(type);
        assertNotNull(m, type.getSimpleName() + " is not in ModuleManager");
        return m;
    }

    /**
     * Collects the colour of each drawn text equal to the given string, one entry per draw in
     * drawing order; an empty list means the text was not drawn.
     */
    private static List<Integer> colorsOf(class_332 g, String text) {
        return g.texts.stream().filter(d -> d.text().equals(text)).map(class_332.Drawn::color).toList();
    }

    @Test
    void fpsElementShowsTheClientsFrameRate() {
        // Nothing enables this element here, so it must be on by default to appear in the drawing.
        assertTrue(module(FpsModule.class).isEnabled(), "the FPS element is on by default");
        int before = mc.fps;
        // Setting mc.fps to 137 gives the drawn text a known number to match; the old value goes
        // back in finally.
        mc.fps = 137;
        try {
            // draw(true) draws the HUD. The checks need some text to contain FPS and some text to
            // contain 137, not necessarily the same string.
            List<String> texts = game.draw(true).texts.stream().map(class_332.Drawn::text).toList();
            assertTrue(texts.stream().anyMatch(t -> t.contains("FPS")), texts.toString());
            assertTrue(texts.stream().anyMatch(t -> t.contains("137")), texts.toString());
        } finally {
            mc.fps = before;
        }
    }

    @Test
    void heldKeyLightsItsKeystrokeTile() throws Exception {
        KeystrokesModule m = module(KeystrokesModule.class);
        m.setEnabled(true);
        try {
            List<Integer> idle = colorsOf(game.draw(true), "W");
            // Exactly one W text is expected, so the comparison below compares the same tile
            // before and after the press.
            assertEquals(1, idle.size(), "one W tile: " + idle);
            game.run("press W");
            List<Integer> held = colorsOf(game.draw(true), "W");
            // Released before the assertions, so a failing assertion does not leave W held for
            // later tests.
            game.run("release W");
            assertEquals(1, held.size());
            assertNotEquals(idle.get(0), held.get(0), "the held W tile is lit");
            // The unheld S tile has the same colour list as the idle W tile, which shows that only
            // the held key changes colour.
            assertEquals(idle, colorsOf(game.draw(true), "S"), "an unheld tile stays unlit");
        } finally {
            m.setEnabled(false);
        }
    }

    @Test
    void hitColorPaintsTheHurtRowsWhileOnAndVanillaRedWhenOff() {
        HitColorModule m = module(HitColorModule.class);
        // A 16 by 16 image in a class_1043 named overlay; setOverlay hands it to HitColorModule,
        // which paints it on reapply.
        class_1043 overlay = new class_1043("overlay", new class_1011(16, 16, false));
        HitColorModule.setOverlay(overlay);
        ((Setting.Color) m.settingById("color")).set(0x80FF6A00);
        m.setEnabled(true);
        HitColorModule.reapply();
        // The image from method_4525 is read after each reapply to see which pixels were painted.
        class_1011 px = overlay.method_4525();
        // opacity 0x80 is painted as 0x7F of the entity's own colour kept
        for (int y = 0; y < 8; y++) assertEquals(0x7FFF6A00, px.method_61940(5, y), "row " + y);
        // Row 8 in the same column stays 0, so only rows 0 to 7 are painted.
        assertEquals(0, px.method_61940(5, 8), "the rows below the hurt rows are not touched");
        // The upload count is saved so the check below can show that the vanilla repaint was
        // uploaded, not only written to the image.
        int uploads = overlay.uploads;
        m.setEnabled(false);
        HitColorModule.reapply();
        // With the module off, reapply paints the same rows with HitColorModule.VANILLA; column 15
        // is checked here, where column 5 was checked above.
        for (int y = 0; y < 8; y++) assertEquals(HitColorModule.VANILLA, px.method_61940(15, y), "row " + y);
        assertTrue(overlay.uploads > uploads, "the repainted rows are uploaded");
        // Resets the colour setting to its default so later tests see it unchanged.
        m.settingById("color").reset();
    }

    @Test
    void inventoryScaleAppliesOnlyInContainerScreens() throws Exception {
        InventoryScaleModule m = module(InventoryScaleModule.class);
        ((Setting.Number) m.settingById("container")).set(1.5);
        m.setEnabled(true);
        try {
            mc.method_1507(null);
            // scale() is static and follows the current state on each call. It gives 1.0 with no
            // screen, with chat open, and after the module is turned off even though the inventory
            // is still open.
            assertEquals(1.0F, InventoryScaleModule.scale(), "no screen open");
            game.run("open chat");
            assertEquals(1.0F, InventoryScaleModule.scale(), "chat is no container screen");
            game.run("open inventory");
            assertEquals(1.5F, InventoryScaleModule.scale(), "inventory open");
            m.setEnabled(false);
            assertEquals(1.0F, InventoryScaleModule.scale(), "module off");
        } finally {
            // Repeated in finally so a failed assertion does not leave the module on, the setting
            // at 1.5 or a screen open.
            m.setEnabled(false);
            m.settingById("container").reset();
            mc.method_1507(null);
        }
    }

    @Test
    void fpsBoostLowersOptionsAndPutsThePlayersOwnBack() throws Exception {
        FpsBoostModule m = module(FpsBoostModule.class);
        class_315 o = mc.field_1690;
        // The player's own values for the four options are read first and written back at the end,
        // since the test overwrites them.
        int distance = o.method_42503().method_41753();
        class_4066 particles = o.method_42475().method_41753();
        boolean shadows = o.method_42435().method_41753();
        class_4063 clouds = o.method_42528().method_41753();
        // Sets render distance to 20 and the other three options to values different from the ones
        // asserted after enabling, so each change the module makes can be seen.
        o.method_42503().method_41748(20);
        o.method_42475().method_41748(class_4066.field_18197);
        o.method_42435().method_41748(true);
        o.method_42528().method_41748(class_4063.field_18164);
        m.setEnabled(true);
        // One tick runs before the checks, so the test does not require setEnabled itself to lower
        // the options.
        game.run("tick");
        // Render distance 20 comes down to 8.
        assertEquals(8, o.method_42503().method_41753(), "render distance capped");
        assertEquals(class_4066.field_18199, o.method_42475().method_41753(), "minimal particles");
        assertEquals(false, o.method_42435().method_41753(), "no entity shadows");
        assertEquals(class_4063.field_18162, o.method_42528().method_41753(), "no clouds");
        // Disabling alone, with no tick, must bring back the values set above, not the module's.
        m.setEnabled(false);
        assertEquals(20, o.method_42503().method_41753());
        assertEquals(class_4066.field_18197, o.method_42475().method_41753());
        assertEquals(true, o.method_42435().method_41753());
        assertEquals(class_4063.field_18164, o.method_42528().method_41753());
        // Restores the values read at the start, so other tests see the options as the join left
        // them.
        o.method_42503().method_41748(distance);
        o.method_42475().method_41748(particles);
        o.method_42435().method_41748(shadows);
        o.method_42528().method_41748(clouds);
    }

    @Test
    void fullbrightAddsNightVisionOnTickAndRemovesItOnDisable() throws Exception {
        FullbrightModule m = module(FullbrightModule.class);
        // The player has no field_5925 effect before enabling, so the one found after the tick
        // comes from the module.
        assertNull(mc.field_1724.method_6112(class_1294.field_5925));
        m.setEnabled(true);
        game.run("tick");
        assertNotNull(mc.field_1724.method_6112(class_1294.field_5925), "night vision while enabled");
        m.setEnabled(false);
        // Removal happens inside setEnabled(false): no tick runs between disabling and this check.
        assertNull(mc.field_1724.method_6112(class_1294.field_5925), "removed on disable");
    }

    @Test
    void glintColorRegistersTintedTexturesWhileOnAndReleasesThem() throws Exception {
        GlintColorModule m = module(GlintColorModule.class);
        // The client's texture manager, queried by id with method_4619.
        var textures = mc.method_1531();
        m.setEnabled(true);
        game.run("tick");
        try {
            // Enabled and after one tick, both glint ids answer with a class_1043 instance.
            assertInstanceOf(class_1043.class, textures.method_4619(GlintColorModule.ITEM), "tinted item glint");
            assertInstanceOf(class_1043.class, textures.method_4619(GlintColorModule.ARMOR), "tinted armor glint");
        } finally {
            m.setEnabled(false);
        }
        // released: the stand-in has no vanilla glint on the classpath, so nothing answers the ids now
        assertNull(textures.method_4619(GlintColorModule.ITEM));
        assertNull(textures.method_4619(GlintColorModule.ARMOR));
    }

    @Test
    void hitboxesAreSubmittedForAPlayerOnlyWhileEnabled() throws Exception {
        HitboxModule m = module(HitboxModule.class);
        // Spawns a player named Boxed at x 3, y 64, z 0, the one entity besides the own player.
        game.run("spawn Boxed 3 64 0");
        try {
            // drawWorld maps each colour to a count; an empty map means the world pass submitted
            // nothing.
            assertTrue(game.drawWorld().isEmpty(), "nothing while disabled");
            m.setEnabled(true);
            // Read from the player_color setting after enabling. The expected map has a single
            // entry, this colour with 12 * 6 * 4 = 288: exactly one box and no other colour.
            int playerColor = ((Setting.Color) m.settingById("player_color")).color();
            // one box: 12 edges of 6 quads each, in the player colour
            assertEquals(Map.of(playerColor, 12 * 6 * 4), game.drawWorld());
        } finally {
            m.setEnabled(false);
            // Removes every entity but the own player, taking out Boxed and anything else spawned,
            // so later tests start from a world holding only the player.
            mc.field_1687.entities.removeIf(e -> e != mc.field_1724);
        }
    }
}
