/*
 * Calls the hook methods that the mixins call on each module directly, with one game started
 * before all tests, so each hook's inputs and outputs can be checked without rendering. The
 * helpers set a setting by id, enable a module by class, build a camera that reports a chosen
 * class_5636, and find a spawned player by name. Several modules switched on here stay on
 * afterwards, so tests that run later may see them enabled.
 */
package com.cynevel.client.module;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.module.modules.BlockOutlineModule;
import com.cynevel.client.module.modules.ChatTweaksModule;
import com.cynevel.client.module.modules.CrosshairModule;
import com.cynevel.client.module.modules.EndCrystalModule;
import com.cynevel.client.module.modules.EnvironmentModule;
import com.cynevel.client.module.modules.FogModule;
import com.cynevel.client.module.modules.OverlayTweaksModule;
import com.cynevel.client.module.modules.PlayerOutlineModule;
import com.cynevel.client.module.modules.PotionEffectsModule;
import com.cynevel.client.module.modules.ScreenTintModule;
import com.cynevel.client.module.modules.ShieldModule;
import com.cynevel.client.module.modules.TotemPopCounterModule;
import com.cynevel.client.module.modules.TotemTweaksModule;
import com.cynevel.client.setting.Setting;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.class_12076;
import net.minecraft.class_12131;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5498;
import net.minecraft.class_5636;
import net.minecraft.class_811;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The module methods the render, world and chat mixins call (src/main/java/com/cynevel/client/mixin), each
 * asked directly as its mixin asks it, with the modules as SoulClient sets them up in the stand-in game.
 */
class MixinHooksTest {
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
    }

    /**
     * Colour settings take an int through pick; every other setting goes through an unchecked cast
     * to set. That is why callers pass 50.0 rather than 50 to number settings.
     */
    @SuppressWarnings("unchecked")
    static <T> void set(Module m, String id, T value) {
        if (m.settingById(id) instanceof Setting.Color c) c.pick((Integer) value);
        else ((Setting<T>) m.settingById(id)).set(value);
    }

    static <T extends Module> T on(Class<T> type) {
        T m = ModuleManager.get(type);
        m.setEnabled(true);
        return m;
    }

    /**
     * An anonymous class_4184 that overrides only method_19334, so a hook asking the camera for
     * its class_5636 gets the one passed in.
     */
    static class_4184 camera(class_5636 type) {
        return new class_4184() {
            @Override public class_5636 method_19334() { return type; }
        };
    }

    static class_1657 player(String name) {
        // Throws if no entity has that name, so the player must be spawned first.
        return (class_1657) mc.field_1687.entities.stream().filter(e -> e.name.equals(name)).findFirst().orElseThrow();
    }

    /** FogRendererMixin: method_62185 (colour) and method_3211 (distances). */
    @Test
    void fogTintsTheColourAndScalesOrRemovesTheDistancesOutsideFluids() {
        assertNull(FogModule.active(), "off by default: vanilla fog");
        FogModule fog = on(FogModule.class);
        set(fog, "color", 0xFF336699);
        // Starting from white, the colour 0xFF336699 sets red to 0x33 / 255 and blue to 0x99 /
        // 255, so the hook replaces the channels rather than scaling white.
        Vector4f c = new Vector4f(1, 1, 1, 1);
        fog.tintColor(c, camera(class_5636.field_27888));
        assertEquals(0x33 / 255f, c.x, 1e-5f);
        assertEquals(0x99 / 255f, c.z, 1e-5f);
        Vector4f snow = new Vector4f(1, 1, 1, 1);
        fog.tintColor(snow, camera(class_5636.field_27887));
        assertEquals(new Vector4f(1, 1, 1, 1), snow, "not in powder snow");

        // Only slots 2, 3 and 4 ever change, while 0, 1 and 5 stay the same in every mode. Custom
        // gives 100 × 0.8 = 80 and 200 × 1.2 = 240 and leaves 300 alone; Off sets all three slots
        // to 1e7.
        float[] d = {1, 2, 100, 200, 300, 5};
        fog.distances(d, camera(class_5636.field_27888));
        assertArrayEquals(new float[] {1, 2, 100, 200, 300, 5}, d, "Vanilla distance");
        set(fog, "distance", "Custom");
        fog.distances(d, camera(class_5636.field_27888));
        assertArrayEquals(new float[] {1, 2, 80, 240, 300, 5}, d, 1e-3f, "80% start, 120% end");
        set(fog, "distance", "Off");
        fog.distances(d, camera(class_5636.field_27888));
        assertArrayEquals(new float[] {1, 2, 1e7f, 1e7f, 1e7f, 5}, d);
        fog.setEnabled(false);
    }

    /** GuiMixin, GameRendererMixin (hurt tilt), ScreenEffectRendererMixin (fire), ScreenMixin (tint). */
    @Test
    void overlaysScreenTintPotionListAndCrosshairReplaceVanillasOwn() {
        // Used without being enabled, so this module must already be active by default.
        OverlayTweaksModule o = OverlayTweaksModule.active();
        assertTrue(o.hideOverlay("textures/misc/pumpkinblur.png"));
        assertFalse(o.hideOverlay("textures/misc/powder_snow_outline.png"), "powder snow shows by default");
        assertEquals(0.54f, o.fireOpacity(), 1e-6f, "60% of vanilla's 0.9");
        assertEquals(0.4, o.hurtTilt(), 1e-9);
        assertFalse(o.hideVignette());

        // Built at 640 by 360, this class_332 counts its fills and images, which shows whether a
        // hook drew anything.
        class_332 g = new class_332(640, 360);
        assertTrue(ScreenTintModule.draw(g, 640, 360));
        assertEquals(1, g.fills, "one gradient instead of vanilla's backdrop");
        // When the module is off, draw returns false and vanilla's backdrop is kept. The module is
        // switched back on afterwards.
        ModuleManager.get(ScreenTintModule.class).setEnabled(false);
        assertFalse(ScreenTintModule.draw(g, 640, 360));
        ModuleManager.get(ScreenTintModule.class).setEnabled(true);

        assertTrue(PotionEffectsModule.hidesVanilla());
        set(ModuleManager.get(PotionEffectsModule.class), "hide_vanilla", false);
        assertFalse(PotionEffectsModule.hidesVanilla());

        assertFalse(CrosshairModule.draw(new class_332(640, 360)), "off: vanilla's crosshair");
        on(CrosshairModule.class);
        class_332 first = new class_332(640, 360);
        assertTrue(CrosshairModule.draw(first));
        assertTrue(first.fills + first.images > 0, "its own crosshair drawn");
        // method_31043 switches the perspective to field_26665 and is set back to field_26664 at
        // the end, so later tests see the usual perspective.
        mc.field_1690.method_31043(class_5498.field_26665);
        class_332 third = new class_332(640, 360);
        assertTrue(CrosshairModule.draw(third), "vanilla's stays hidden in third person");
        assertEquals(0, third.fills + third.images, "and none drawn there by default");
        mc.field_1690.method_31043(class_5498.field_26664);
    }

    /** EndCrystalModelMixin, EndCrystalRendererMixin, ShieldSpecialRendererMixin, ItemInHandRendererMixin. */
    @Test
    void endCrystalAndShieldTintsAndTheirScopes() {
        // translucent is false at full opacity. At 50%, the glass alpha is 255 × 0.5 truncated to
        // 127, and the core alpha is 255 × 0.5 × 0.5 = 63.75, kept as 63.
        EndCrystalModule crystal = on(EndCrystalModule.class);
        assertFalse(crystal.translucent());
        set(crystal, "opacity", 50.0);
        set(crystal, "core_opacity", 50.0);
        assertTrue(crystal.translucent());
        assertEquals(127, crystal.glassTint() >>> 24);
        assertEquals(63, crystal.coreTint() >>> 24, "both opacities multiply");
        set(crystal, "bounce", 0.0);
        // With bounce 0, bob(3f) gives exactly -1.4.
        assertEquals(-1.4f, crystal.bob(3f), 1e-6f, "no bounce pins the bob");

        ShieldModule shield = on(ShieldModule.class);
        // field_4320 counts only after the scope is widened; field_4319 doesn't count even then.
        assertFalse(shield.appliesTo(class_811.field_4320), "first person only by default");
        set(shield, "scope", "All held shields");
        assertTrue(shield.appliesTo(class_811.field_4320));
        assertFalse(shield.appliesTo(class_811.field_4319), "never in item frames");
        set(shield, "opacity", 60.0);
        // Opacity 60 gives alpha 255 × 0.6 = 153, which is 0x99, over white.
        assertEquals(0x99FFFFFF, shield.tint(class_811.field_4320));
    }

    /** ScreenEffectRendererMixin (pop), ItemInHandRendererMixin, ParticleEngineMixin; ClientPacketListenerMixin and
     *  AvatarRendererMixin (pop counter). */
    @Test
    void totemTweaksAndThePopCounter() throws Exception {
        TotemTweaksModule totem = on(TotemTweaksModule.class);
        class_1799 totemStack = new class_1799(class_1802.field_8288);
        set(totem, "hand_size", 0.5);
        set(totem, "particles", 50.0);
        // hand_size 0.5 scales only totem stacks (field_8288), while other items stay at 1.
        // Likewise particles 50 gives a factor of 0.5.
        assertEquals(0.5f, totem.handScale(totemStack));
        assertEquals(1f, totem.handScale(new class_1799(class_1802.field_8255)), "only totems");
        assertEquals(0.5f, totem.particleFactor());
        // transform returns null until onActivation records a pop, then non-null, until style None
        // suppresses it again.
        assertNull(totem.transform(new class_4587()), "no pop yet: nothing drawn");
        totem.onActivation(totemStack);
        assertNotNull(totem.transform(new class_4587()), "the popped totem is drawn");
        set(totem, "style", "None");
        assertNull(totem.transform(new class_4587()));

        TotemPopCounterModule pops = on(TotemPopCounterModule.class);
        game.run("spawn Bob 3 64 0");
        class_1657 bob = player("Bob");
        // Two pops are counted against Bob's method_5667.
        pops.onPop(bob);
        pops.onPop(bob);
        assertEquals(2, pops.popsOf(bob.method_5667()));
        set(pops, "format", "[number]");
        // By default, decorate puts the count after the name, with [number] becoming [2]. Above
        // name splits this into two lines, the counter first.
        class_2561[] tag = pops.decorate(class_2561.method_43470("Bob"), null, bob);
        assertEquals("Bob [2]", tag[0].getString());
        set(pops, "position", "Above name");
        tag = pops.decorate(class_2561.method_43470("Bob"), null, bob);
        assertEquals("[2]", tag[0].getString());
        assertEquals("Bob", tag[1].getString());
        // The count is cleared once a tick runs after the death.
        game.run("die Bob");
        game.run("tick");
        assertEquals(0, pops.popsOf(bob.method_5667()), "reset on death");
    }

    /** MinecraftMixin (method_27022), EntityMixin (method_22861), LevelRendererMixin (block outline). */
    @Test
    void outlinesOnlyForPlayersInRangeInTheirColour() throws Exception {
        PlayerOutlineModule outline = on(PlayerOutlineModule.class);
        set(outline, "color", 0xFF00FF00);
        game.run("spawn Near 10 64 0");
        game.run("spawn Far 100 64 0");
        game.run("tick");
        // With the 48-block range, Near at x 10 is outlined and Far at x 100 is not. Near's colour
        // is the set 0xFF00FF00 without its alpha byte, 0x00FF00, while Far gets white,
        // 0xFFFFFFFF.
        class_1297 near = player("Near"), far = player("Far");
        assertTrue(PlayerOutlineModule.shouldOutline(near));
        assertFalse(PlayerOutlineModule.shouldOutline(far), "past 48 blocks");
        assertFalse(PlayerOutlineModule.shouldOutline(mc.field_1724), "never yourself");
        assertEquals(0x00FF00, PlayerOutlineModule.colorFor(near));
        assertEquals(0xFFFFFFFF, PlayerOutlineModule.colorFor(far));

        assertNull(BlockOutlineModule.active(), "off by default: vanilla outline");
        BlockOutlineModule block = on(BlockOutlineModule.class);
        // Default width is 2.5 and the colour's alpha is 0xCC, which is 204, or 80% of 255.
        assertEquals(2.5f, block.width());
        assertEquals(0xCC, block.color() >>> 24, "the theme accent at 80%");
    }

    /** ClientLevelDataMixin (day time), LevelMixin (rain, thunder), SkyRendererMixin (sky state). */
    @Test
    void environmentTimeWeatherAndSky() throws Exception {
        EnvironmentModule env = on(EnvironmentModule.class);
        // By default the server's day time passes through unchanged, and rain is -1, meaning no
        // override.
        assertEquals(12345, env.dayTime(12345), "server time by default");
        assertEquals(-1f, env.rain(), "server weather by default");
        set(env, "time", "Custom");
        // Custom time returns 18000 whatever value is passed in.
        assertEquals(18000, env.dayTime(12345));
        set(env, "time", "Fast cycle");
        game.run("tick");
        // Fast cycle ignores its argument and runs from the level's own time. After one tick it
        // reads field_1687.time + 20, and each further tick adds 20.
        long start = env.dayTime(0);
        assertEquals(mc.field_1687.time + 20, start, "seeded from the level, 20 a tick");
        game.run("tick");
        assertEquals(start + 20, env.dayTime(0));
        set(env, "weather", "Rain");
        // Rain weather forces rain to 1 and thunder to 0.
        assertEquals(1f, env.rain());
        assertEquals(0f, env.thunder());

        class_12076 sky = new class_12076();
        // The starting value of 0.2 is replaced rather than added to. With day stars on, the
        // result is 0.5 × the stars setting of 1.5, which is 0.75, and moon New sets field_63096
        // to field_63429.
        sky.field_63094 = 0.2f;
        set(env, "day_stars", true);
        set(env, "stars", 1.5);
        set(env, "moon", "New");
        env.applySky(sky);
        assertEquals(0.75f, sky.field_63094, 1e-6f, "day stars at 0.5, times 1.5");
        assertEquals(class_12131.field_63429, sky.field_63096);
    }

    /** ChatComponentMixin: method_44811 (timestamp) and the history limit. */
    @Test
    void chatTimestampsInTheChosenFormatAndLongerHistory() {
        ChatTweaksModule chat = ChatTweaksModule.active();
        // Used without being enabled, so this module must already be active by default. decorate
        // puts an HH:MM stamp in 0x8C84A0 before the text.
        class_2561 line = chat.decorate(class_2561.method_43470("hello"));
        assertTrue(line.getString().matches("\\d\\d:\\d\\d hello"), line.getString());
        assertEquals(0x8C84A0, ((class_5250) line).method_10866().color, "the stamp's colour");
        set(chat, "24h", false);
        set(chat, "seconds", true);
        line = chat.decorate(class_2561.method_43470("hello"));
        // With 24h off and seconds on, the stamp becomes a one- or two-digit hour, minutes and
        // seconds, followed by at least one more token before the text.
        assertTrue(line.getString().matches("\\d{1,2}:\\d\\d:\\d\\d .+ hello"), line.getString());
        assertEquals(1000, chat.historyLimit(), "instead of vanilla's 100");
        set(chat, "timestamps", false);
        // With timestamps off, decorate returns the text unchanged.
        assertEquals("hello", chat.decorate(class_2561.method_43470("hello")).getString());
    }
}
