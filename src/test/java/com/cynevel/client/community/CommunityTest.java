/*
 * Drives Community's publish, list, apply, report, remove and install calls as the menu pages use
 * them, against a CommunityServer whose address is handed to the client through soul.community.
 * Two players are played by switching the soul.gameDir and soul.player properties between folders
 * "a" (Alice) and "b" (Bob). Each test that switches to Bob switches back to Alice in a finally
 * block, so later tests publish as her. Callbacks and lists only arrive as the game ticks, so
 * every call waits in tickUntil. The test that stops the server is ordered last. The others share
 * one server in any order, so each one publishes under its own name.
 */
package com.cynevel.client.community;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynevel.client.config.Presets;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.MotionBlurModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.texture.StyleCollection;
import com.cynevel.client.texture.StylePack;
import com.cynevel.client.texture.TextureLibrary;
import com.cynevel.client.texture.Thumbnails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import community.CommunityServer;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Shared presets and styles through Community as the Presets page and the Style Archive call it,
 *  against the stand-in community server; two game folders are two players. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommunityTest {
    @TempDir
    static Path root;
    static CommunityServer server;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // The server is started before the launcher, and soul.community is set from its base
        // address before the launcher is built, so the client talks to this server.
        server = new CommunityServer(0);
        server.start();
        System.setProperty("soul.community", server.base());
        // Alice's folder is in place before start, so the launch and the "join" run as her. Later
        // switches to Bob happen mid-run, and the tests expect the client to follow them.
        player("a", "Alice");
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join");
    }

    /** Switches to another player's game folder. */
    static void player(String folder, String name) {
        System.setProperty("soul.gameDir", root.resolve(folder).toString());
        System.setProperty("soul.player", name);
    }

    /** Ticks the game until {@code ready} gives a value: callbacks and lists arrive on the client thread. */
    static <T> T tickUntil(Supplier<T> ready) throws Exception {
        // A thousand tries with a 10 ms sleep each waits at least ten seconds before giving up.
        for (int i = 0; i < 1000; i++) {
            T v = ready.get();
            // Null means "not yet". A supplier whose real result is null would never end the wait,
            // which is why call() wraps its result.
            if (v != null) return v;
            game.tick();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Runs a Community call and returns what its callback got (null = done). */
    static String call(Consumer<Consumer<String>> call) throws Exception {
        // The callback's string is boxed in a one-element array, so that a null result, meaning
        // success, still makes the reference non-null and ends the wait.
        AtomicReference<String[]> got = new AtomicReference<>();
        call.accept(r -> got.set(new String[] {r}));
        return tickUntil(got::get)[0];
    }

    static List<Community.Item> presets() throws Exception {
        // The refresh runs first, and the list is then awaited until presets() stops returning
        // null.
        Community.refresh();
        return tickUntil(Community::presets);
    }

    static Community.Item listed(List<Community.Item> list, String name) {
        // Gives null when no item has that name, so tests can assert both that an item is listed
        // and that it is gone.
        return list.stream().filter(i -> i.name().equals(name)).findFirst().orElse(null);
    }

    static Setting.Number strength() {
        return (Setting.Number) ModuleManager.get(MotionBlurModule.class).settingById("strength");
    }

    /** Saves the current setup as a preset and publishes it, as the Presets page's Save current and Publish do. */
    static Community.Item publishPreset(String name, String description) throws Exception {
        // Saving must succeed before the preset can be looked up by name and published.
        assertTrue(Presets.save(name));
        Presets.Preset p = Presets.list().stream().filter(x -> x.name().equals(name)).findFirst().orElseThrow();
        // A null callback value means the publish succeeded; any text would be the error.
        assertNull(call(cb -> Community.publish(p, description, cb)));
        // The refreshed server list is read back, so the returned item carries the server's id,
        // author and counts.
        return listed(presets(), name);
    }

    @Test
    void publishedPresetListsWithAuthorDownloadsAndDescription() throws Exception {
        // Each test uses its own preset name, because all tests share one server and its list.
        Community.Item it = publishPreset("PvP setup", "Blur for PvP");
        assertNotNull(it, "the published preset is listed");
        assertEquals("Alice", it.author());
        // No one has applied it yet, so the download count starts at zero.
        assertEquals(0, it.downloads());
        assertEquals("Blur for PvP", it.description());
        assertTrue(Community.isMine(it));
    }

    @Test
    void secondPlayerAppliesKeepingPreviousSetupAndReports() throws Exception {
        // The strength is put at 40 before saving, so the published preset carries 40.
        game.run("cmd motionblur 40");
        Community.Item it = publishPreset("Blur 40", "");
        player("b", "Bob");
        try {
            // Bob's own strength of 50 differs from the preset's 40, so both the applied value and
            // the backed-up old value can be told apart.
            strength().set(50.0);
            assertFalse(Community.isMine(it), "only the uploader's folder owns it");
            assertNull(call(cb -> Community.apply(it, cb)));
            assertEquals(40, strength().f(), 0.001, "the shared settings are applied");
            // Applying saves the previous setup as a backup preset, whose file nests the config
            // under "config".
            Presets.Preset backup = Presets.list().stream().filter(Presets::isBackup).findFirst().orElseThrow();
            JsonObject saved = JsonParser.parseString(Files.readString(backup.file())).getAsJsonObject();
            assertEquals(50, saved.getAsJsonObject("config").getAsJsonObject("modules").getAsJsonObject("motionblur")
                    .getAsJsonObject("settings").get("strength").getAsDouble(), 0.001, "the old setup is kept");
            // Bob's apply counts as one download on the server.
            assertEquals(1, listed(presets(), "Blur 40").downloads());

            assertNull(call(cb -> Community.report(it, cb)));
            // The server counts reports per item id, and one report gives exactly 1.
            assertEquals(1, server.reports(it.id()));
        } finally {
            player("a", "Alice");
        }
    }

    @Test
    void ownUploadIsTakenDownOnlyWithItsToken() throws Exception {
        Community.Item it = publishPreset("Gone soon", "");
        // community.json in the player's config folder holds, per item id, the upload token that
        // removal sends.
        Path mine = SoulConfig.dir().resolve("community.json");
        String right = Files.readString(mine);
        // The original text is kept in right, so that the file can be restored after the wrong
        // token is tried.
        JsonObject wrong = JsonParser.parseString(right).getAsJsonObject();
        wrong.getAsJsonObject(it.id()).addProperty("token", "not-the-token");
        Files.writeString(mine, wrong.toString());
        // The server's refusal text reaches the callback unchanged.
        assertEquals("only the uploader can take this down", call(cb -> Community.remove(it, cb)), "the server's error text");
        // The refused removal leaves the preset listed.
        assertNotNull(listed(presets(), "Gone soon"));

        // Restoring the saved file brings back the real token, and the removal then succeeds.
        Files.writeString(mine, right);
        assertNull(call(cb -> Community.remove(it, cb)));
        assertNull(listed(presets(), "Gone soon"), "it leaves the list");
        // Once removed, the item no longer counts as the player's own.
        assertFalse(Community.isMine(it));
    }

    @Test
    void publishedStyleListsWithThumbnailAndSecondPlayerGetsAndAppliesIt() throws Exception {
        // A minimal resource pack is built in the custom style folder: a pack.mcmeta plus one end
        // crystal texture, whose image bytes are taken from the mod's emblem PNG.
        Path zip = TextureLibrary.customDir().resolve("crystal_aqua.zip");
        try (var out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write("{\"pack\":{\"pack_format\":46,\"description\":\"Aqua by Alice\"}}".getBytes());
            out.putNextEntry(new ZipEntry("assets/minecraft/textures/entity/end_crystal/end_crystal.png"));
            out.write(Files.readAllBytes(Path.of("src/main/resources/assets/soul/textures/gui/emblem.png")));
        }
        // The scan picks up the new zip, which is then looked up by the id "custom/crystal_aqua".
        TextureLibrary.scan();
        StylePack p = TextureLibrary.byId("custom/crystal_aqua");
        // The pack's own name is passed as the description.
        assertNull(call(cb -> Community.publish(p, p.name(), cb)));
        Community.refresh();
        // The listing is read per collection, and the published pack is expected under CRYSTAL.
        Community.Item it = listed(tickUntil(() -> Community.packs(StyleCollection.CRYSTAL)), p.name());
        assertNotNull(it, "the published style is listed");
        assertTrue(it.thumb());
        // Waits until the listed thumbnail has been fetched and is ready under its key.
        tickUntil(() -> Thumbnails.ready(Community.thumbKey(it)));

        player("b", "Bob");
        try {
            // The copy differs from the listed item only in its SHA-1, so the downloaded bytes
            // cannot match it.
            Community.Item damaged = new Community.Item(it.id(), it.type(), it.name(), it.author(), it.collection(),
                    it.description(), it.size(), "0000", it.downloads(), it.created(), it.thumb());
            // The hash mismatch is reported with this text, and nothing is installed.
            assertEquals("download was damaged, try again", call(cb -> Community.install(damaged, cb)));
            // A rejected download leaves no installed pack behind.
            assertNull(Community.installed(it));

            assertNull(call(cb -> Community.install(it, cb)));
            StylePack got = Community.installed(it);
            assertNotNull(got, "the style is in the second player's library");
            assertTrue(TextureLibrary.isActive(got), "and applied");
            // The installed file's SHA-1, as lowercase hex, equals the hash the server listed.
            assertEquals(it.sha1(), HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(got.source()))));
        } finally {
            player("a", "Alice");
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stoppedServerReadsAsUnreachable() throws Exception {
        // The server is stopped; the @Order on this test keeps it after every other test.
        server.stop();
        // An unreachable server gives an empty list, not null, so tickUntil still returns.
        assertEquals(List.of(), presets());
        assertEquals("can't reach the community server", Community.error());
        Community.refresh();
        // Style listings fail the same way after a refresh: empty, with the same error text.
        assertEquals(List.of(), tickUntil(() -> Community.packs(StyleCollection.CRYSTAL)));
        assertEquals("can't reach the community server", Community.error());
    }
}
