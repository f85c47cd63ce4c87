/*
 * Drives the SOUL menu's Theme and Cosmetics pages by clicking drawn labels, then checks both the
 * live state and what was written to config/soul.json. The game object is static and is started
 * lazily by whichever test runs first, so both tests share one running game. Before each test the
 * screen is cleared and Right Shift is pressed, so each test begins on a freshly opened menu.
 * clickOn finds a label among the drawn texts and clicks just inside it, and saved re-reads one
 * module's settings from disk, so the asserts see only what has actually been saved.
 */
package com.cynevel.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.modules.CosmeticsModule;
import com.cynevel.client.util.Theme;
import com.google.gson.JsonObject;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import net.minecraft.class_1043;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Theme and Cosmetics pages of the SOUL menu, opened with Right Shift in the stand-in game. */
class ThemeCosmeticsTest {
    /**
     * JUnit fills this static field before the first test, and the path becomes the game
     * directory, so this class's saved config is written to a fresh place.
     */
    @TempDir
    static Path gameDir;
    /**
     * Stays null until the first openMenu call, and the same instance then serves both tests in
     * whichever order JUnit runs them.
     */
    static Launcher game;
    static final class_310 mc = class_310.method_1551();

    @BeforeEach
    void openMenu() throws Exception {
        // Only the first call starts the game and joins. soul.gameDir is set before the Launcher
        // is built and started, so the game can pick up the temp directory.
        if (game == null) {
            System.setProperty("soul.gameDir", gameDir.toString());
            game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
            game.start();
            game.run("join Tester");
        }
        // Starts each test with no screen open, so the Right Shift press below always begins from
        // the same state.
        mc.method_1507(null);
        game.run("key RIGHT_SHIFT");
        game.run("tick");
        game.run("wait 300");
    }

    static void clickOn(String text) throws Exception {
        // Draws one frame without the HUD and, among texts exactly equal to the label, picks the
        // topmost and then the leftmost, so a label drawn twice always resolves to the same spot.
        // If nothing matches, the test fails with a message naming the current screen.
        class_332.Drawn d = game.draw(false).texts.stream().filter(t -> t.text().equals(text))
                .min(Comparator.comparingInt(class_332.Drawn::y).thenComparingInt(class_332.Drawn::x))
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" on " + mc.field_1755));
        // The click lands 2 right and 2 below the text's drawn origin, so it falls inside the
        // label rather than on its edge.
        game.run("click " + (d.x() + 2) + " " + (d.y() + 2));
    }

    /** The saved settings of a module in soul.json. */
    static JsonObject saved(String module) throws Exception {
        // Reads the file fresh on every call. If the module or its settings object is absent,
        // getAsJsonObject returns null and the chained call throws.
        JsonObject root = SoulConfig.GSON.fromJson(Files.readString(gameDir.resolve("config/soul.json")), JsonObject.class);
        return root.getAsJsonObject("modules").getAsJsonObject(module).getAsJsonObject("settings");
    }

    @Test
    void everyThemeAppliesAndTheInterfaceRowsChangeAndSave() throws Exception {
        clickOn("Theme");
        game.run("wait 200");
        Theme[] themes = Theme.values();
        // Starts at index 1 and wraps with the modulo, so every theme is clicked exactly once and
        // themes[0] is clicked last. With four themes, for example, the order is 1, 2, 3, 0.
        for (int i = 1; i <= themes.length; i++) {
            Theme t = themes[i % themes.length];
            clickOn(t.label);
            // Each click must switch the live theme and also write its label under client.theme
            // straight away, while the menu is still open.
            assertEquals(t, Theme.current());
            assertEquals(t.label, saved("client").get("theme").getAsString());
        }
        // Each of these three rows is clicked once; after the menu closes, all three are read back
        // as false.
        for (String row : new String[] {"Animated background", "Blur behind the SOUL menu", "Interface sounds"}) clickOn(row);
        clickOn("Minecraft");                                // the left half cycles back
        // Clicking the shown value moves the row on to the next one: clicking Metropolis leaves
        // game_font at Poppins, and clicking Auto leaves menu_size at GUI scale.
        clickOn("Metropolis");
        clickOn("Auto");
        game.run("key ESCAPE");                              // the menu saves as it closes
        JsonObject client = saved("client");
        assertFalse(client.get("animated_bg").getAsBoolean());
        assertFalse(client.get("blur").getAsBoolean());
        assertFalse(client.get("sounds").getAsBoolean());
        assertEquals("Minecraft", client.get("client_font").getAsString());
        assertEquals("Poppins", client.get("game_font").getAsString());
        assertEquals("GUI scale", client.get("menu_size").getAsString());
    }

    @Test
    void wornCosmeticsSaveTheCapeIsPaintedAndTheTrailFollowsTheMovingPlayer() throws Exception {
        clickOn("Cosmetics");
        game.run("wait 300");
        // Void is picked on the page as it first opens, before any tab is switched, and is read
        // back below as the cape.
        clickOn("Void");
        // Each pair is a tab label followed by an entry on that tab. The 400 wait after switching
        // tabs comes before the entry is searched for.
        for (String[] tab : List.of(new String[] {"Wings", "Demon"}, new String[] {"Halos", "Blood"},
                new String[] {"Hats", "Horns"}, new String[] {"Trails", "Hearts"})) {
            clickOn(tab[0]);
            game.run("wait 400");
            clickOn(tab[1]);
        }
        // Read while the menu is still open, so each of the five picks must already be saved by
        // the time it is made.
        JsonObject worn = saved("cosmetics");
        assertEquals("Void", worn.get("cape").getAsString());
        assertEquals("Demon", worn.get("wings").getAsString());
        assertEquals("Blood", worn.get("halo").getAsString());
        assertEquals("Horns", worn.get("hat").getAsString());
        assertEquals("Hearts", worn.get("trail").getAsString());

        // the player's skin, as the avatar renderer hook passes it, wears the painted cape
        var skin = CosmeticsModule.skinFor(mc.method_1582().method_73544(mc.method_53462(), false).get());
        // The skin's comp_1627().comp_3627() gives the cape's texture id, which must be
        // soul:cape/void.
        class_2960 cape = skin.comp_1627().comp_3627();
        assertEquals("soul:cape/void", cape.toString());
        // The texture registered under that id must be a class_1043. The top byte of its pixel at
        // (24, 36), shifted down by 24, must be 0xFF.
        var pixels = assertInstanceOf(class_1043.class, mc.method_1531().method_4619(cape)).method_4525();
        assertEquals(0xFF, pixels.method_61940(24, 36) >>> 24, "the outside face is painted");

        game.run("key ESCAPE");
        game.run("wait 400");
        // The level's particle list is read and cleared directly, so each count covers only the
        // ticks that follow it.
        List<class_1937.Particle> particles = mc.field_1687.particles;
        particles.clear();
        game.run("tick 20");
        // The idle count serves as a baseline rather than being assumed to be zero.
        int idle = particles.size();
        particles.clear();
        // The player moves for 20 ticks and then move 0 0 stops it, so later commands don't start
        // with the player still moving.
        game.run("move 0.3 0");
        game.run("tick 20");
        game.run("move 0 0");
        assertTrue(particles.size() > idle, particles.size() + " moving, " + idle + " idle");
        // The list was cleared before moving, so every particle here came from the moving ticks.
        // Each must be field_11201 and lie within 7 on x of the player's current method_23317.
        assertTrue(particles.stream().allMatch(p -> p.type() == class_2398.field_11201), "heart particles");
        assertTrue(particles.stream().allMatch(p -> Math.abs(p.x() - mc.field_1724.method_23317()) < 7), "along the player's path");
    }
}
