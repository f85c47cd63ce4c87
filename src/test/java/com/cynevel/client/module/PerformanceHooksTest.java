/*
 * Checks the answers the performance modules give the rendering hooks, against one game started
 * for the whole class in a temporary directory and joined as Tester. Each test asks a module
 * directly. DynamicFpsModule.adjust maps a requested frame limit to the limit used.
 * EntityCullingModule answers visibility from a camera point, EntityDistanceModule compares
 * squared distances with per-category limits, and ParticleLimiterModule filters particle types and
 * counts. The client, its world and the module settings are shared by all tests, so the culling
 * and frame-rate tests undo their world and screen changes.
 */
package com.cynevel.client.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.modules.DynamicFpsModule;
import com.cynevel.client.module.modules.EntityCullingModule;
import com.cynevel.client.module.modules.EntityDistanceModule;
import com.cynevel.client.module.modules.ParticleLimiterModule;
import com.cynevel.client.setting.Setting;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the performance mixins ask their modules: FramerateLimitTrackerMixin (DynamicFpsModule.adjust),
 * EntityRenderDispatcherMixin and BlockEntityRenderDispatcherMixin (EntityDistanceModule, EntityCullingModule),
 * ParticleEngineMixin (ParticleLimiterModule).
 */
class PerformanceHooksTest {
    static {
        // DynamicFpsModule asks GLFW whether the window is minimised; the stand-in window has no GLFW handle,
        // and GLFW, never initialised here, answers "no" for any window once LWJGL's null check is off.
        System.setProperty("org.lwjgl.util.NoChecks", "true");
    }

    /**
     * Because the field is static, JUnit makes one temporary directory for the whole class, and
     * start() points soul.gameDir at it.
     */
    @TempDir
    static Path gameDir;
    static Launcher game;
    /**
     * Read at class load, before start() runs; the tests reach the joined world, the focus flag
     * and the open screen through this one field.
     */
    static final class_310 mc = class_310.method_1551();

    /**
     * Differs from the plain class_1308 built as a Cow further down only by also implementing
     * class_1569, and the distance test expects a 64-block limit for it instead of 48. It always
     * stands at x 0.5, y 64 in the current world, so only z varies.
     */
    static class Zombie extends class_1308 implements class_1569 {
        Zombie(double z) { super(mc.field_1687, "Zombie", 0.5, 64, z); }
    }

    @BeforeAll
    static void start() throws Exception {
        // Set before the Launcher is built, so the game's files go under the temporary directory.
        System.setProperty("soul.gameDir", gameDir.toString());
        // Whatever the launcher prints goes to a buffer that nothing reads.
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        // The tests use mc.field_1687 as their world, so a world must be joined before any of them
        // runs.
        game.run("join Tester");
    }

    /**
     * Looks the setting up by id and sets it; the cast is unchecked, so a value of the wrong type
     * is caught only at run time.
     */
    @SuppressWarnings("unchecked")
    static <T> void set(Module m, String id, T value) {
        ((Setting<T>) m.settingById(id)).set(value);
    }

    @Test
    void dynamicFpsCapsUnfocusedAndPausedButNotTheFocusedGame() throws Exception {
        // Focused, with no screen, the requested limit passes through: 144 in, 144 out.
        assertEquals(144, DynamicFpsModule.adjust(144), "focused, playing");
        mc.focused = false;
        // Unfocused caps at 20, and the next check shows the cap is only a ceiling: a request of
        // 10, already below it, comes back as 10.
        assertEquals(20, DynamicFpsModule.adjust(144), "unfocused");
        assertEquals(10, DynamicFpsModule.adjust(10), "a lower limit stays");
        mc.focused = true;
        // Focus is back, but this anonymous screen titled Game Menu is open over the world, and
        // the cap becomes 60.
        mc.method_1507(new class_437(class_2561.method_43470("Game Menu")) { });
        assertEquals(60, DynamicFpsModule.adjust(144), "pause menu in a world");
        // When disabled, adjust returns its input unchanged. The module is then enabled again and
        // the screen closed, so later tests start focused, enabled and with no screen.
        ModuleManager.get(DynamicFpsModule.class).setEnabled(false);
        assertEquals(144, DynamicFpsModule.adjust(144), "module off");
        ModuleManager.get(DynamicFpsModule.class).setEnabled(true);
        mc.method_1507(null);
    }

    @Test
    void cullingHidesWhatAWallCoversAfterItsRecheckButNeverPlayersByDefault() throws Exception {
        // Taken through active() with no enable call, so the test relies on culling being on in
        // its default state.
        EntityCullingModule culling = EntityCullingModule.active();
        class_1937 level = mc.field_1687;
        // The camera point for every query is 1.6 above the feet height of 64, at the centre of
        // block column 0, 0.
        double cx = 0.5, cy = 65.6, cz = 0.5;
        Zombie zombie = new Zombie(12.5);
        class_1657 player = new class_1657(level, "Bob", 0.5, 64, 12.5);
        class_2338 chest = new class_2338(0, 64, 12);
        assertTrue(culling.entityVisible(zombie, cx, cy, cz), "nothing in the way");
        // Builds a solid wall in the plane z = 6, with x from -4 to 4 and y from 60 to 70. It
        // stands between the camera at z 0.5 and the zombie, player and chest at z 12 to 12.5;
        // blocks are keyed by method_10063() of their position.
        for (int x = -4; x <= 4; x++)
            for (int y = 60; y <= 70; y++) level.blocks.put(new class_2338(x, y, 6).method_10063(), class_2680.SOLID);
        try {
            // The first answer, given before the wall existed, is still returned because it is
            // kept until a recheck.
            assertTrue(culling.entityVisible(zombie, cx, cy, cz), "the answer is kept until the recheck");
            // After three ticks the recheck has run, and the wall now hides the zombie.
            game.run("tick 3");
            assertFalse(culling.entityVisible(zombie, cx, cy, cz), "behind the wall");
            // The player stands exactly where the zombie does, so only its kind keeps it visible.
            assertTrue(culling.entityVisible(player, cx, cy, cz), "players are not culled unless asked");
            assertFalse(culling.blockEntityVisible(chest, cx, cy, cz), "a chest behind the wall");
            // At z 3.5 this zombie is between the camera and the wall at z 6.
            assertTrue(culling.entityVisible(new Zombie(3.5), cx, cy, cz), "in front of the wall");
        } finally {
            // Clears the whole block map in finally, so the wall cannot affect other tests even
            // when an assertion fails.
            level.blocks.clear();
        }
    }

    @Test
    void entityDistanceLimitsEachCategoryAndHidesFramesWhenAsked() {
        EntityDistanceModule m = ModuleManager.get(EntityDistanceModule.class);
        class_1937 level = mc.field_1687;
        // shouldRender takes the squared distance. 128 * 128 = 16384 is still drawn and 129 * 129
        // = 16641 is not, so the player limit is 128 blocks and inclusive.
        assertTrue(m.shouldRender(new class_1657(level, "Bob", 0, 0, 0), 128 * 128));
        assertFalse(m.shouldRender(new class_1657(level, "Bob", 0, 0, 0), 129 * 129), "players: 128");
        assertFalse(m.shouldRender(new Zombie(0), 65 * 65), "hostile: 64");
        assertTrue(m.shouldRender(new class_1308(level, "Cow", 0, 0, 0), 48 * 48));
        assertFalse(m.shouldRender(new class_1308(level, "Cow", 0, 0, 0), 49 * 49), "passive: 48");
        assertFalse(m.shouldRender(new class_1542(level, "Item", 0, 0, 0), 33 * 33), "items: 32");
        // The own player is drawn even at a squared distance of 1e9, about 31623 blocks.
        assertTrue(m.shouldRender(mc.field_1724, 1e9), "never the player itself");
        class_1297 frame = new class_1533(level, "Frame", 0, 0, 0), stand = new class_1531(level, "Stand", 0, 0, 0);
        // At a squared distance of 1 both pass while the hide settings are off, so the failures
        // below come from the settings, not from distance.
        assertTrue(m.shouldRender(frame, 1) && m.shouldRender(stand, 1));
        set(m, "hide_frames", true);
        set(m, "hide_stands", true);
        assertFalse(m.shouldRender(frame, 1));
        assertFalse(m.shouldRender(stand, 1));
        // Block entities have their own method that takes only a squared distance: 49 * 49 = 2401
        // is past the 48-block limit.
        assertFalse(m.shouldRenderBlockEntity(49 * 49), "block entities: 48");
    }

    @Test
    void particleLimiterHidesChosenKindsAndStopsAtItsCap() {
        // active() is null while the module is disabled, even though ModuleManager.get below still
        // returns the module object.
        assertNull(ParticleLimiterModule.active(), "off by default: the engine adds everything");
        ParticleLimiterModule m = ModuleManager.get(ParticleLimiterModule.class);
        // With no kind hidden yet, field_11236 is allowed; the same type is refused once the
        // explosions and ambient settings are on.
        assertTrue(m.allowType(class_2398.field_11236));
        set(m, "explosions", true);
        set(m, "ambient", true);
        assertFalse(m.allowType(class_2398.field_11236));
        assertFalse(m.allowType(class_2398.field_11221));
        assertFalse(m.allowType(class_2398.field_22247), "ash is ambient");
        assertTrue(m.allowType(class_2398.field_11201), "hearts still show");
        // allowAdd(1499) passes and allowAdd(1500) fails, so the limit is hit once the argument
        // equals 1500.
        assertTrue(m.allowAdd(1499));
        assertFalse(m.allowAdd(1500), "cap 1500");
    }
}
