/*
 * Checks the HUD layer and its editor on one game started before all tests. The first-run test is
 * ordered first because it needs config/soul.json not to exist yet. Drawing a HUD frame with
 * draw(true) triggers arrangement; layoutHud and arrangeHud are also called directly to check that
 * shown elements never overlap and that overlapping ones are moved. The editor test drags, scrolls
 * and clicks at pixel positions on a 640 by 360 screen, then reloads the file with SoulConfig.load
 * to show that position and scale survive a restart.
 */
package com.cynevel.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.gui.HudEditorScreen;
import com.cynevel.client.gui.SoulMenuScreen;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.TotemPopCounterModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The HUD layer and the HUD editor, from a first run of the stand-in game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest {
    @TempDir
    static Path gameDir;
    static Launcher game;
    static final class_310 mc = class_310.method_1551();
    /**
     * Optional elements the tests switch on together. fps, cps and coords are handled separately,
     * since they already show on the first frame.
     */
    static final List<String> ELEMENTS = List.of("clock", "ping", "armor", "speed", "reachcombo", "popcounter", "perfhud");

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
    }

    @AfterEach
    void closeScreen() {
        // Runs after every test, so a menu or editor left open can't take the next test's clicks.
        mc.method_1507(null);
    }

    static void run(String... lines) throws Exception {
        for (String line : lines) game.run(line);
    }

    static List<String> texts(boolean hud) {
        return game.draw(hud).texts.stream().map(class_332.Drawn::text).toList();
    }

    static HudModule hud(String id) {
        return (HudModule) ModuleManager.byId(id);
    }

    /**
     * Strict rectangle intersection on scaled sizes. Edges that only touch, for example a.y +
     * a.scaledH() == b.y, don't count as overlapping.
     */
    static boolean overlap(HudModule a, HudModule b) {
        return a.x < b.x + b.scaledW() && b.x < a.x + a.scaledW() && a.y < b.y + b.scaledH() && b.y < a.y + a.scaledH();
    }

    @Test
    @Order(1)
    void firstRunArrangesTheHudOnceThenElementsShowLiveValues() throws Exception {
        Path file = gameDir.resolve("config/soul.json");
        // This check is why the test needs @Order(1): the file must not exist until the first HUD
        // frame arranges and saves it.
        assertFalse(Files.exists(file));
        texts(true);
        assertTrue(Files.exists(file), "arranged and saved on the first frame");
        HudModule fps = hud("fps"), cps = hud("cps"), coords = hud("coords");
        // First-run arrangement stacks a column from the top-left with 3-pixel gaps: cps starts 3
        // below fps's scaled bottom, and coords 3 below cps.
        assertEquals(fps.y + fps.scaledH() + 3, cps.y, "one column from the top-left");
        assertEquals(cps.y + cps.scaledH() + 3, coords.y);

        // Two left clicks, one right click, a turn to 90 and a short walk give the elements
        // something to show. The CPS reads "2 | 1" from those two left clicks and one right click,
        // and the facing reads West.
        run("click 100 100", "click 100 100", "click 100 100 right", "look 90", "move 0.5 0", "tick 20", "move 0 0");
        List<String> hud = texts(true);
        assertTrue(hud.containsAll(List.of("FPS", "CPS", "2 | 1", "X", "10", "West")), hud.toString());
        assertFalse(hud.contains("Speed II"), "no potion effects yet");
        // The 90 shows as 1:30 remaining and the 1 as Speed II.
        run("effect speed 90 1");
        assertTrue(texts(true).containsAll(List.of("Speed II", "1:30")));

        for (String id : ELEMENTS) ModuleManager.byId(id).setEnabled(true);
        // Gives each optional element an input: ping 95, a helmet, Bob to attack, and movement for
        // the speed reading.
        run("ping 95", "equip head netherite_helmet 100", "spawn Bob 12 64 0", "attack Bob", "move 0.5 0", "tick 5");
        // a totem pop, as ClientPacketListenerMixin reports entity event 35
        TotemPopCounterModule.active().onPop((class_1657) mc.field_1687.entities.stream()
                .filter(e -> e.name.equals("Bob")).findFirst().orElseThrow());
        // The first frame's texts are discarded, and the asserts read only the second frame.
        texts(true);
        hud = texts(true);
        assertTrue(hud.containsAll(List.of("95 ms", "307", "Reach", "Combo", "SPEED", "Bob")), hud.toString());
        // Speed must be nonzero right after moving, so a reading of 0.00 b/s fails the check.
        assertTrue(hud.stream().anyMatch(t -> t.endsWith(" b/s") && !t.startsWith("0.00")), "speed " + hud);
        // Accepts both HH:MM and the 12-hour form with AM or PM.
        assertTrue(hud.stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d( [AP]M)?")), "clock " + hud);
        assertTrue(hud.stream().anyMatch(t -> t.endsWith(" MB")), "performance " + hud);
        // With nothing fixed, layoutHud returns the shown elements. Every ordered pair is then
        // checked, skipping each element against itself.
        List<HudModule> shown = ModuleManager.layoutHud(false, null);
        for (HudModule a : shown) for (HudModule b : shown) assertTrue(a == b || !overlap(a, b), a.id + " overlaps " + b.id);
    }

    @Test
    void overlappingElementsMoveToTheNearestFreeSpotBelowAndArrangeStacksColumns() {
        HudModule fps = hud("fps"), cps = hud("cps"), clock = hud("clock");
        clock.setEnabled(true);
        // only these three, whatever the tests before left on and wherever they put it
        List<HudModule> others = ModuleManager.all().stream().filter(m -> m instanceof HudModule h && h.isEnabled()
                && h != fps && h != cps && h != clock).map(m -> (HudModule) m).toList();
        // Other elements are switched off only for the layout checks and switched back on below,
        // leaving the enabled set as it was found.
        others.forEach(h -> h.setEnabled(false));
        texts(true);
        fps.moveTo(100, 100);
        // Trace: fps at (100, 100) and cps at (101, 101) overlap. layoutHud keeps cps's x of 101
        // and sets its y to fps.y + fps.scaledH() + 2, a 2-pixel gap rather than arrangement's 3.
        cps.moveTo(101, 101);
        clock.moveTo(300, 150);
        ModuleManager.layoutHud(false, null);
        assertEquals(101, cps.x, "moved straight down, cheaper than sideways");
        assertEquals(fps.y + fps.scaledH() + 2, cps.y);
        cps.moveTo(101, 101);
        // With cps passed as the fixed element, layoutHud leaves it overlapping fps; only cps's
        // position is checked.
        ModuleManager.layoutHud(false, cps);
        assertEquals(101, cps.y, "a fixed (dragged) element is left where it is");
        others.forEach(h -> h.setEnabled(true));

        for (String id : ELEMENTS) ModuleManager.byId(id).setEnabled(true);
        // Scale 2.5 on three elements makes the stack too tall for one column, so arrangeHud must
        // spill into another to the right. The scales are reset at the end so later tests see the
        // default sizes.
        for (HudModule h : List.of(hud("coords"), hud("clock"), hud("ping"))) h.scale.set(2.5);
        texts(true);
        ModuleManager.arrangeHud();
        List<HudModule> on = ModuleManager.all().stream()
                .filter(m -> m instanceof HudModule h && h.isEnabled()).map(m -> (HudModule) m).toList();
        assertTrue(on.stream().anyMatch(h -> h.x > 4), "the column spilled rightwards");
        for (HudModule h : on) {
            // Every element must end at least 4 above the bottom of the 360-high screen, unless it
            // starts at the top margin, y == 4.
            assertTrue(h.y + h.scaledH() <= 360 - 4 || h.y == 4, h.id + " fits the column");
            for (HudModule o : on) assertTrue(h == o || !overlap(h, o), h.id + " overlaps " + o.id);
        }
        for (HudModule h : List.of(hud("coords"), hud("clock"), hud("ping"))) h.scale.reset();
    }

    @Test
    void hudEditorDragsSnapsScalesOpensSettingsArrangesAndSaves() throws Exception {
        run("key RIGHT_SHIFT", "wait 300");
        // Kept as nav so the editor can be reopened from the menu later in the test.
        class_332.Drawn nav = game.draw(false).texts.stream().filter(d -> d.text().equals("HUD Editor")).findFirst().orElseThrow();
        run("click " + (nav.x() + 2) + " " + (nav.y() + 3));
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        texts(false);
        HudModule fps = hud("fps");
        int w = fps.scaledW(), h = fps.scaledH();
        // The drag grabs fps 2 inside its corner, so dropping at this point would place its corner
        // 3 right of and 1 below the exact centre (320 - w / 2, 180 - h / 2). Snapping must then
        // pull it onto the centre exactly.
        run("drag " + (fps.x + 2) + " " + (fps.y + 2) + " " + (320 - w / 2 + 5) + " " + (180 - h / 2 + 3));
        assertEquals(320 - w / 2, fps.x, "snapped to the centre");
        assertEquals(180 - h / 2, fps.y);
        // Same grab offset: the unsnapped corner would sit 3 past the right-margin spot 640 - 4 -
        // w, and snapping must pull it back onto that spot.
        run("drag " + (fps.x + 2) + " " + (fps.y + 2) + " " + (640 - 4 - w + 3 + 2) + " " + (fps.y + 2));
        assertEquals(640 - 4 - w, fps.x, "snapped to the right margin");
        int[] placed = {fps.x, fps.y};
        double scale = fps.scale.get();
        // One scroll notch over fps raises its scale by 0.25.
        run("scroll " + (fps.x + 2) + " " + (fps.y + 2) + " 1");
        assertEquals(scale + 0.25, fps.scale.get(), 1e-9);
        // Read from disk while the editor is still open, so the x from the second drag must
        // already have been saved.
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/soul.json")))
                .getAsJsonObject().getAsJsonObject("modules").getAsJsonObject("fps");
        assertEquals(placed[0], saved.get("x").getAsInt(), "saved on release");

        // Right-clicking an element leaves the editor for the SOUL menu with that element's
        // settings open, which the test detects by its description being drawn.
        run("click " + (fps.x + 2) + " " + (fps.y + 2) + " right", "wait 300");
        assertInstanceOf(SoulMenuScreen.class, mc.field_1755);
        assertTrue(texts(false).contains(fps.description), "its settings are open");
        // Goes back with Escape, then clicks the nav label found earlier to reopen the editor.
        run("key ESCAPE", "wait 300", "click " + (nav.x() + 2) + " " + (nav.y() + 3));
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        texts(false);
        run("click 410 334"); // Auto arrange
        // Auto arrange moves fps to x 4, the left margin, undoing the drag.
        assertEquals(4, fps.x, "arranged into the top-left column");
        run("click 500 334"); // Done
        assertInstanceOf(SoulMenuScreen.class, mc.field_1755);

        // Records the arranged position, then moves and rescales fps in memory only.
        // SoulConfig.load reads the file back, so the arranged position and the scrolled scale
        // must both have been saved before this point.
        int[] arranged = {fps.x, fps.y};
        fps.moveTo(200, 200);
        fps.scale.reset();
        SoulConfig.load(); // what the next start reads
        texts(true);
        assertEquals(arranged[0], fps.x);
        assertEquals(arranged[1], fps.y);
        assertEquals(scale + 0.25, fps.scale.get(), 1e-9);
    }
}
