/*
 * Runs ordered Spotify tests against a local server holding three songs, started on a free port,
 * with the game's account and API addresses pointed at it. The order annotations matter. The first
 * test links the account and writes spotify.json, the next four rely on that link, the sixth
 * unlinks and deletes the file, and the seventh switches the source. Helpers read drawn texts and
 * the module's status label, click drawn texts by their position, and poll through waitFor by
 * running wait 50 up to 100 times.
 */
package com.cynevel.client.spotify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.SpotifyModule;
import com.cynevel.client.setting.Setting;
import com.google.gson.JsonParser;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import spotify.SpotifyServer;

/** The Spotify jobs of issue 6, in order, against the stand-in Spotify server started here. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpotifyTest {
    @TempDir
    static Path gameDir;
    static SpotifyServer server;
    static Launcher game;
    static SpotifyModule m;

    @BeforeAll
    static void start() throws Exception {
        // Three songs of 200000, 180000 and 160000 ms. Port 0 lets the server pick a free port,
        // which is read back with port().
        server = new SpotifyServer(0, List.of(new SpotifyServer.Song("First Song", "Band A", "Album A", 200_000),
                new SpotifyServer.Song("Second Song", "Band B", "Album B", 180_000),
                new SpotifyServer.Song("Third Song", "Band C", "Album C", 160_000)));
        server.start();
        String base = "http://127.0.0.1:" + server.port() + "/";
        // The accounts and API bases both point at the same local server and are set before the
        // game is built, like soul.gameDir.
        System.setProperty("soul.spotify.accounts", base);
        System.setProperty("soul.spotify.api", base);
        System.setProperty("soul.gameDir", gameDir.toString());
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
        m = ModuleManager.get(SpotifyModule.class);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static List<String> texts(boolean hud) {
        return game.draw(hud).texts.stream().map(class_332.Drawn::text).toList();
    }

    /** Clicks the first text drawn on the open screen that reads exactly this, once it is drawn. */
    private static void click(String text) throws Exception {
        // A one-element array, so the lambda inside waitFor can store the found text for use after
        // the wait.
        class_332.Drawn[] d = new class_332.Drawn[1];
        waitFor(text + " on screen", () -> (d[0] = game.draw(false).texts.stream()
                .filter(t -> t.text().equals(text)).findFirst().orElse(null)) != null);
        // Clicks 3 px right of and below the text's drawn position.
        game.run("click " + (d[0].x() + 3) + " " + (d[0].y() + 3));
    }

    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        // Runs up to 100 rounds of wait 50 and stops early once done is true; the final check
        // calls done again, so the assertion reflects the last state.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) game.run("wait 50");
        assertTrue(done.getAsBoolean(), what);
    }

    private static String status() { return ((Setting.Label) m.settingById("status")).text(); }

    private static void waitForHud(String text) throws Exception {
        waitFor(text + " on the hud", () -> texts(true).contains(text));
    }

    @Test @Order(1)
    void clientIdTypedAndLinkClickedLinksTheAccount() throws Exception {
        // Right shift and a tick come before clicking the Spotify entry, which must then be drawn
        // on the open screen.
        game.run("key RIGHT_SHIFT");
        game.run("tick");
        click("Spotify");
        click("Paste here (Ctrl+V)");
        game.run("type my-client-id");
        // the box still has focus: the click commits it before the row's action runs
        click("Link Spotify");
        // The status is polled instead of read once; the message string is built when the call is
        // made, so it shows the status as it was before the wait.
        waitFor("linked, status: " + status(), () -> status().equals("Linked to Spotify"));
        assertTrue(texts(false).contains("Unlink"));
        Path saved = SoulConfig.dir().resolve("spotify.json");
        // The client id is saved under client_id in spotify.json in the config directory.
        assertEquals("my-client-id", JsonParser.parseString(Files.readString(saved)).getAsJsonObject()
                .get("client_id").getAsString());
        // A new SpotifyClient reading the saved file must report the link.
        assertTrue(new SpotifyClient().linked(), "a new client loads the saved link");
        game.run("key ESCAPE"); // the settings
        game.run("key ESCAPE"); // the menu
        waitFor("menu closed", () -> class_310.method_1551().field_1755 == null);
        // The main config soul.json must not contain the string refresh_token anywhere.
        assertFalse(Files.readString(gameDir.resolve("config/soul.json")).contains("refresh_token"));
    }

    @Test @Order(2)
    void enabledModuleShowsTrackArtistProgressAndCover() throws Exception {
        m.setEnabled(true);
        // The HUD is polled until the first song's title appears.
        waitForHud("First Song");
        List<String> hud = texts(true);
        assertTrue(hud.contains("Band A") && hud.contains("Album A"), hud.toString());
        // Progress must read 0:0 and one digit, so the check expects to run within the first ten
        // seconds of the song.
        assertTrue(hud.stream().anyMatch(t -> t.matches("0:0\\d")), "progress: " + hud);
        // the cover came from the server: the placeholder note is gone
        waitFor("album art", () -> !texts(true).contains("♪"));

        // the next song's cover can't be read: the placeholder shows, not the last song's cover
        var field = SpotifyServer.class.getDeclaredField("covers");
        // The server's private covers list is reached by reflection and changed in place, so the
        // server sends the new bytes from then on.
        field.setAccessible(true);
        @SuppressWarnings("unchecked") List<byte[]> covers = (List<byte[]>) field.get(server);
        // Index 1 is the second song's cover; the original bytes are kept and put back after the
        // check.
        byte[] second = covers.set(1, "not an image".getBytes());
        SpotifyClient c = new SpotifyClient();
        c.control("next");
        waitForHud("Second Song");
        // The ♪ placeholder must come back for a cover that cannot be read, instead of the first
        // song's cover staying on screen.
        waitFor("placeholder", () -> texts(true).contains("♪"));
        covers.set(1, second);
        // previous goes back to First Song, so the later tests start on the first track.
        c.control("previous");
        waitForHud("First Song");
    }

    @Test @Order(3)
    void boundKeysPauseAndChangeTheTrack() throws Exception {
        ((Setting.Key) m.settingById("play_key")).set(GLFW.GLFW_KEY_P);
        ((Setting.Key) m.settingById("next_key")).set(GLFW.GLFW_KEY_N);
        ((Setting.Key) m.settingById("prev_key")).set(GLFW.GLFW_KEY_B);
        // Each key is pressed, ticked once and released, then the HUD is polled: P shows Paused, N
        // moves to Second Song, and B goes back to First Song.
        for (String[] step : new String[][] {{"P", "Paused"}, {"N", "Second Song"}, {"B", "First Song"}}) {
            game.run("press " + step[0]);
            game.run("tick");
            game.run("release " + step[0]);
            waitForHud(step[1]);
        }
    }

    @Test @Order(4)
    void fullLayoutButtonsWorkWhileChatIsOpen() throws Exception {
        game.run("open chat");
        // The HUD is drawn twice with chat open before m.x, m.y, m.width and m.height are read for
        // the click positions.
        texts(true);
        texts(true);
        // the controls row is the card's last 20 px: previous, play/pause, next 30 px apart
        int cx = m.x + m.width / 2, cy = m.y + m.height - 11;
        // Clicks the centre of the controls row, 11 px above the card's bottom edge, which resumes
        // playback paused by the previous test; next is 30 px to the right, previous 30 px to the
        // left.
        game.run("click " + cx + " " + cy);
        waitFor("playing again", () -> !texts(true).contains("Paused"));
        game.run("click " + (cx + 30) + " " + cy);
        waitForHud("Second Song");
        game.run("click " + (cx - 30) + " " + cy);
        waitForHud("First Song");
        game.run("key ESCAPE");
    }

    @Test @Order(5)
    void expiredAccessTokenIsRefreshed() throws Exception {
        Path saved = SoulConfig.dir().resolve("spotify.json");
        String before = Files.readString(saved);
        // The regex expects a colon and one space before the number in the saved JSON. Setting
        // expires_at to 0 makes the saved token count as expired.
        Files.writeString(saved, before.replaceAll("\"expires_at\": \\d+", "\"expires_at\": 0"));
        SpotifyClient c = new SpotifyClient();
        // One poll refreshes the token and fetches the current track, which is still First Song.
        c.poll();
        assertEquals("First Song", c.track().title());
        // The access_token saved after the poll must differ from the one saved before.
        assertNotEquals(JsonParser.parseString(before).getAsJsonObject().get("access_token"),
                JsonParser.parseString(Files.readString(saved)).getAsJsonObject().get("access_token"));
    }

    @Test @Order(6)
    void unlinkForgetsTheLinkAndBlankClientIdAsksForOne() throws Exception {
        Setting.Action link = (Setting.Action) m.settingById("link");
        // While linked, the same link action unlinks: the status becomes Not linked and
        // spotify.json is deleted.
        link.action.run();
        assertEquals("Not linked", status());
        assertFalse(Files.exists(SoulConfig.dir().resolve("spotify.json")));
        waitForHud("Link Spotify in settings");
        // With the client id reset to its default, the label reads Link Spotify, and running the
        // action only sets a status asking for the id.
        m.settingById("client_id").reset();
        assertEquals("Link Spotify", link.label());
        link.action.run();
        assertEquals("Paste your Client ID first", status());
    }

    @Test @Order(7)
    void desktopSourceOffWindowsSaysItNeedsWindows() throws Exception {
        ((Setting.Mode) m.settingById("source")).set("Desktop app (no login)");
        // The status is polled until it reads the Windows-only message, rather than read once
        // right after the source is set.
        waitFor("status: " + status(), () -> status().equals("Desktop mode works on Windows only"));
    }
}
