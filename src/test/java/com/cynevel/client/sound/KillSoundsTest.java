/*
 * Drives KillSoundsModule with Launcher commands (spawn, attack, die, chat, tick) and checks two
 * outputs. One is the sound lines printed to System.out, captured by sounds(); the other is the
 * HUD texts drawn after a wait. The module is enabled before the join and its sound set to XP Orb
 * once, so each played sound shows as a line containing the XP constant. Game and module are
 * shared by all tests, so a test that changes a setting sets it back in finally. Each test also
 * uses player names that no other test uses, so a name found on the HUD comes from that test.
 */
package com.cynevel.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.KillSoundsModule;
import com.cynevel.client.setting.Setting;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Kill Sounds as SoulClient's attack and chat events reach it in the stand-in game. */
class KillSoundsTest {
    @TempDir
    static Path gameDir;
    static Launcher game;
    static KillSoundsModule ks;
    /**
     * The line prefix printed for the XP Orb choice; the tests use contains, so text after it,
     * such as a pitch, does not matter.
     */
    static final String XP = "[sound] minecraft:entity.experience_orb.pickup";

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("soul.gameDir", gameDir.toString());
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        ks = ModuleManager.get(KillSoundsModule.class);
        ks.setEnabled(true);
        game.run("join Tester");
        // an in-game choice, so each sound shows as a line the game's sound manager prints
        set("sound", "XP Orb");
    }

    @SuppressWarnings("unchecked")
    private static <T> void set(String id, T value) {
        ((Setting<T>) ks.settingById(id)).set(value);
    }

    /** Runs the body and returns what the game's sound manager printed meanwhile. */
    private static String sounds(Executable body) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush is on, so each printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            body.execute();
        } finally {
            // Restored in finally, so a throwing body does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(old);
        }
        return out.toString();
    }

    private static String run(String... lines) throws Throwable {
        // Runs each command in order inside one capture, so the result holds every sound printed
        // during the whole sequence.
        return sounds(() -> { for (String line : lines) game.run(line); });
    }

    /** The HUD's texts once the popup has faded in. */
    private static List<String> hud() throws Exception {
        game.run("wait 150");
        return game.draw(true).texts.stream().map(class_332.Drawn::text).toList();
    }

    @Test
    void hitPlayerDyingShowsEliminatedWithTheNameAndPlaysTheSound() throws Throwable {
        // Tester attacks Steve before Steve dies, then one tick follows the death.
        String sounds = run("spawn Steve 1 64 1", "attack Steve", "die Steve", "tick");
        assertTrue(sounds.contains(XP), sounds);
        List<String> hud = hud();
        assertTrue(hud.stream().anyMatch(t -> t.startsWith("ELIMINATED")), hud.toString());
        assertTrue(hud.contains("Steve"), hud.toString());
    }

    @Test
    void secondKillSoonAfterCountsTheStreak() throws Throwable {
        // Both players are hit before either dies, and the two deaths are one tick apart, close
        // enough for the second to count as a streak.
        run("spawn Ann 2 64 2", "spawn Ben 3 64 3", "attack Ann", "attack Ben", "die Ann", "tick", "die Ben", "tick");
        List<String> hud = hud();
        // The streak title is ELIMINATED, two spaces, ×, then a number, and the name shown is the
        // later victim, Ben.
        assertTrue(hud.stream().anyMatch(t -> t.matches("ELIMINATED  ×\\d+")), hud.toString());
        assertTrue(hud.contains("Ben"), hud.toString());
    }

    @Test
    void onlyMyKillsSkipsAPlayerNeverHitAndOffCountsAnyDeath() throws Throwable {
        // Carl dies without being attacked, and only_mine starts on, so no sound line at all is
        // printed and Carl never reaches the HUD.
        String sounds = run("spawn Carl 4 64 4", "die Carl", "tick");
        assertFalse(sounds.contains("[sound]"), sounds);
        assertFalse(hud().contains("Carl"));

        set("only_mine", false);
        // With only_mine off, Dan's death counts though he was never hit; the setting goes back to
        // true even if this fails.
        try {
            assertTrue(run("spawn Dan 5 64 5", "die Dan", "tick").contains(XP));
        } finally {
            set("only_mine", true);
        }
    }

    @Test
    void chatLineNamingAHitPlayerBeforeYouCountsAsAKill() throws Throwable {
        run("spawn Alex 6 64 6", "attack Alex");
        // Tester is named first, as the victim, so this line is not a kill even though Alex was
        // hit.
        assertFalse(run("chat Tester was slain by Alex").contains("[sound]"), "the victim is named first");
        // With the names reversed, the hit player is the victim and Tester the killer, which
        // counts.
        String sounds = run("chat Alex was slain by Tester");
        assertTrue(sounds.contains(XP), sounds);
        assertTrue(hud().contains("Alex"));
    }

    @Test
    void previewPlaysEachChoiceTheInGameOnesThroughTheSoundManager() throws Throwable {
        // The settings are cast to Setting.Mode and Setting.Action to reach set and the raw action
        // Runnable.
        Setting.Mode sound = (Setting.Mode) ks.settingById("sound");
        Runnable preview = ((Setting.Action) ks.settingById("preview")).action;
        // Nine choices are previewed inside one capture. Only the three in-game ones print a line,
        // each with pitch 1.0, so the expected list is exactly those three lines in choice order.
        String printed = sounds(() -> {
            for (String choice : List.of("Soul Reap", "Bankai", "Getsuga", "Crystal", "Hollow Roar", "Pop",
                    "XP Orb", "Note Pling", "Anvil")) {
                sound.set(choice);
                preview.run();
            }
        });
        // Set back to XP Orb so the other tests still find the sound they expect.
        sound.set("XP Orb");
        assertEquals(List.of(XP + " pitch 1.0", "[sound] minecraft:block.note_block.pling pitch 1.0",
                "[sound] minecraft:block.anvil.land pitch 1.0"), printed.lines().toList());
    }

    @Test
    void customFileThatIsNotAudioShowsItsReasonAfterTheWarningSign() throws Exception {
        // The custom file lives in the sounds folder under SoulConfig.dir(), created here if
        // missing; its plain-text content is not audio.
        Path sounds = Files.createDirectories(SoulConfig.dir().resolve("sounds"));
        Files.writeString(sounds.resolve("kill.wav"), "just some text");
        set("sound", "Custom file");
        set("custom_file", "kill.wav");
        try {
            ((Setting.Action) ks.settingById("preview")).action.run();
            // The label shows ⚠ and a space, then the same reason SoundPlayer.decode gives for a
            // text file.
            assertEquals("⚠ Not a WAV or OGG file", ((Setting.Label) ks.settingById("file_label")).text());
        } finally {
            set("sound", "XP Orb");
        }
    }
}
