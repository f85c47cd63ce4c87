/*
 * Drives the texture catalogue screen end to end through one Launcher started for the whole class,
 * against packs served over loopback HTTP from a temporary folder. start builds three pack zips
 * and a zip of their previews, writes an index.json naming them, and copies that index into the
 * game folder so the game reads it when it starts. The tests run in a fixed order on one shared
 * game and screen, and each relies on what the earlier ones left: the downloaded crystal pack, the
 * pvp loadout, the reset actives and the dropped uploads. Helpers find a drawn text by prefix
 * inside an x band and click it.
 */
package com.cynevel.client.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cynevel.client.gui.TextureEditorScreen;
import com.cynevel.client.gui.TextureScreen;
import com.cynevel.client.util.Net;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;
import host.Launcher;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Style Archive (K) and its editor from the start, against a texture folder served on this machine: the
 * catalogue, Apply, drop, favourites and loadouts, the editor, custom skies and custom-pack thumbnails.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StyleArchiveTest {
    /**
     * Static so one folder holds the served files and the game folder for every test in the class.
     */
    @TempDir
    static Path tmp;
    static HttpServer server;
    static Launcher game;
    static final class_310 mc = class_310.method_1551();
    static final String CRYSTAL_PNG = "assets/minecraft/textures/entity/end_crystal/end_crystal.png";

    @BeforeAll
    static void start() throws Exception {
        // Only this subfolder is served, so the game folder created beside it under tmp can't be
        // fetched over HTTP.
        Path served = Files.createDirectories(tmp.resolve("served"));
        // Port 0 lets the system pick a free port, and base is built from the port actually bound,
        // so index.json holds a URL that works for this run.
        server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                served, SimpleFileServer.OutputLevel.NONE);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        StringBuilder packs = new StringBuilder();
        ByteArrayOutputStream thumbs = new ByteArrayOutputStream();
        try (ZipOutputStream tz = new ZipOutputStream(thumbs)) {
            // Each row is id, collection, display name and the texture path to fill; a null path
            // makes a sky pack instead.
            String[][] list = {{"lumo_crystal", "crystal", "Lumo Crystal", CRYSTAL_PNG},
                    {"night_sky", "sky", "Night Sky", null}, {"ember_fire", "fire", "Ember Fire", "assets/minecraft/textures/block/fire_0.png"}};
            for (String[] p : list) {
                Map<String, byte[]> files = new LinkedHashMap<>();
                files.put("pack.mcmeta", "{\"pack\":{\"description\":\"x\",\"pack_format\":75}}".getBytes());
                // A 16x16 image in one colour, which the Apply test reads back at pixel 0,0 after
                // the reload.
                if (p[3] != null) files.put(p[3], png(16, 16, 0xFFA03CDC));
                else {
                    files.put("assets/minecraft/optifine/sky/world0/sky1.properties", ("source=./sky1.png\nblend=alpha\n"
                            + "startFadeIn=18:00\nendFadeIn=19:00\nstartFadeOut=05:00\nendFadeOut=06:00\n").getBytes());
                    files.put("assets/minecraft/optifine/sky/world0/sky1.png", png(96, 64, 0xFF141450));
                }
                byte[] zip = zip(files);
                Files.write(served.resolve(p[0] + ".zip"), zip);
                // the fire entry's SHA-1 doesn't match what is served
                String sha1 = p[0].equals("ember_fire") ? "0".repeat(40)
                        : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(zip));
                // A comma goes in front of each entry except the first, found by the builder still
                // being empty; size is the zip's length in bytes.
                packs.append(packs.isEmpty() ? "" : ",").append(String.format(
                        "{\"id\":\"%s\",\"collection\":\"%s\",\"name\":\"%s\",\"author\":\"SOUL\",\"file\":\"%s.zip\",\"size\":%d,\"sha1\":\"%s\"}",
                        p[0], p[1], p[2], p[0], zip.length, sha1));
                // Each pack gets a blank 256x160 JPEG named after its id, the preview the
                // catalogue can show before anything is downloaded.
                tz.putNextEntry(new ZipEntry(p[0] + ".jpg"));
                ImageIO.write(new BufferedImage(256, 160, BufferedImage.TYPE_INT_RGB), "jpg", tz);
            }
        }
        String index = "{\"version\":\"1\",\"base\":\"" + base + "\",\"packs\":[" + packs + "]}";
        Files.writeString(served.resolve("index.json"), index);
        Files.write(served.resolve("thumbs.zip"), thumbs.toByteArray());
        // The catalogue a live update from that base leaves in the game folder (index.json with its thumbs.zip):
        // the jar under test was built with the unset textures_url. Plain HTTP is allowed for that base as
        // RemoteStyles.load allows it for the bundled one.
        Path remote = Files.createDirectories(tmp.resolve("game/config/soul/textures/remote"));
        Files.writeString(remote.resolve("index.json"), index);
        Files.write(remote.resolve("thumbs.zip"), thumbs.toByteArray());
        Net.allowPlainHttp(base);

        // Set before the Launcher is built, so the game takes its config, including the remote
        // catalogue written above, from tmp/game.
        System.setProperty("soul.gameDir", tmp.resolve("game").toString());
        // The game's printed output goes into a buffer that nothing reads.
        game = new Launcher(new PrintStream(new ByteArrayOutputStream(), true));
        game.start();
        game.run("join Tester");
        // Key K opens the archive, and the tick lets the screen open before the assertion checks
        // that mc.field_1755 holds a TextureScreen.
        game.run("key K");
        game.run("tick");
        assertInstanceOf(TextureScreen.class, mc.field_1755);
    }

    @AfterAll
    static void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    // --- helpers: find a drawn text in a region of the screen (x from..to) and click it ---

    static List<class_332.Drawn> texts() {
        // Draws a frame and returns the texts it placed, each with its x and y.
        return game.draw(false).texts;
    }

    /**
     * x is the text's left edge, and the band is half-open: from counts, to doesn't.
     */
    static boolean shows(String prefix, int from, int to) {
        return texts().stream().anyMatch(d -> d.text().startsWith(prefix) && d.x() >= from && d.x() < to);
    }

    static void tap(String prefix, int from, int to) throws Exception {
        // a page switch fades its cards in, so the text may take a few frames to show
        for (int i = 0; i < 40; i++) {
            for (class_332.Drawn d : texts()) {
                if (d.text().startsWith(prefix) && d.x() >= from && d.x() < to) {
                    // Clicks 2 pixels right of and below the text's origin, so the point lands on
                    // the text and not on its edge.
                    game.run("click " + (d.x() + 2) + " " + (d.y() + 2));
                    return;
                }
            }
            game.run("wait 25");
        }
        // After 40 rounds of wait 25 the test fails and lists every text of the last frame.
        fail(prefix + " is not drawn: " + texts());
    }

    /**
     * The three x bands the tests tell apart, by how they are used: collections below 200, pack
     * cards from 200 to 409, and the selected pack's buttons from 410 to 639.
     */
    static final int SIDE = 200, GRID = 410, END = 640;

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 200 times with a wait 25 between checks, for work the game finishes in the
        // background such as downloads, reloads and thumbnails.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            game.run("wait 25");
        }
        fail("timed out");
    }

    static String state() throws Exception {
        // The library's saved state; the tests match its JSON text, spacing included.
        return Files.readString(tmp.resolve("game/config/soul/textures.json"));
    }

    static byte[] png(int w, int h, int argb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (var e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    /**
     * Writes the same zip to the same path on every call, so the last test's drop repeats the drop
     * test's after that test deleted it.
     */
    static Path bladesZip() throws Exception {
        Path zip = tmp.resolve("blue_blades.zip");
        Files.write(zip, zip(Map.of("pack.mcmeta", "{\"pack\":{\"description\":\"by Ann\",\"pack_format\":75}}".getBytes(),
                "assets/minecraft/textures/item/iron_sword.png", png(16, 16, 0xFF2850FA))));
        return zip;
    }

    // --- the jobs ---

    @Test
    @Order(1)
    void catalogueListsTheServedPacksByCollectionWithTheirThumbnails() throws Exception {
        // A catalogue entry gets a builtin/ prefix on its index id and keeps the collection its
        // index row names.
        StylePack crystal = TextureLibrary.byId("builtin/lumo_crystal");
        assertEquals(StyleCollection.CRYSTAL, crystal.collection());
        waitFor(() -> shows("Lumo Cr", SIDE, GRID));
        // Once Sky is picked the crystal card must be gone, since the grid shows one collection at
        // a time.
        tap("Sky", 0, SIDE);
        waitFor(() -> shows("Night S", SIDE, GRID));
        assertFalse(shows("Lumo Cr", SIDE, GRID));
        // not downloaded, so this preview can only be the served thumbs.zip entry
        waitFor(() -> Thumbnails.get(StyleCollection.CRYSTAL, crystal) != null);
    }

    @Test
    @Order(2)
    void applyDownloadsAVerifiedPackAndARefusedOneLeavesNothing() throws Exception {
        StylePack crystal = TextureLibrary.byId("builtin/lumo_crystal");
        tap("Crystal", 0, SIDE);
        tap("Lumo Cr", SIDE, GRID);
        tap("Apply", GRID, END);
        // Waits until the file is cached and the library reports no work in progress before it
        // checks the active pack and reads the resource.
        waitFor(() -> TextureLibrary.downloaded(crystal) && !TextureLibrary.busy());
        assertTrue(TextureLibrary.isActive(crystal));
        assertTrue(state().contains("\"crystal\": \"builtin/lumo_crystal\""), state());
        // the reload serves the pack's texture in place of the game's blank one
        byte[] served = mc.method_1478().method_14486(class_2960.method_60656("textures/entity/end_crystal/end_crystal.png"))
                .orElseThrow().method_14482().readAllBytes();
        // 0xFFA03CDC is the colour start filled the served crystal texture with.
        assertEquals(0xFFA03CDC, Images.decode(served).at(0, 0));

        StylePack fire = TextureLibrary.byId("builtin/ember_fire");
        tap("Fire", 0, SIDE);
        tap("Ember", SIDE, GRID);
        tap("Apply", GRID, END);
        // The fire entry's listed SHA-1 doesn't match the served zip, so the download is expected
        // to end with this message in a frame drawn with true.
        waitFor(() -> !TextureLibrary.busy() && game.draw(true).texts.stream()
                .anyMatch(d -> d.text().equals("Couldn't download Ember Fire")));
        assertFalse(TextureLibrary.downloaded(fire));
        // The cache holds only the verified crystal zip: the refused fire download left no file
        // behind.
        try (var files = Files.list(TextureLibrary.cacheDir())) {
            assertEquals(List.of("lumo_crystal.zip"), files.map(p -> p.getFileName().toString()).toList());
        }
    }

    @Test
    @Order(3)
    void aDroppedZipIsSortedIntoCustomAndDeleteRemovesIt() throws Exception {
        // The stored file puts sword_ in front of the dropped file's base name, so blue_blades.zip
        // becomes sword_blue_blades.zip.
        game.run("drop " + bladesZip());
        Path stored = TextureLibrary.customDir().resolve("sword_blue_blades.zip");
        assertTrue(Files.exists(stored));
        tap("Your uploads", 0, SIDE);
        tap("Blue Bla", SIDE, GRID);
        // its preview, painted in the background, is in before the delete drops it (a later drop paints it anew)
        waitFor(() -> Thumbnails.get(StyleCollection.SWORD, TextureLibrary.byId("custom/sword_blue_blades")) != null);
        tap("Delete", GRID, END);
        // Delete asks to be confirmed, and Sure? shows in the same panel band.
        tap("Sure?", GRID, END);
        assertFalse(Files.exists(stored));
        assertFalse(shows("Blue Bla", SIDE, GRID));
        // The file, the card and the library entry are all gone after the confirm.
        assertNull(TextureLibrary.byId("custom/sword_blue_blades"));
    }

    @Test
    @Order(4)
    void favouritesAndLoadoutsComeBackAfterARestartAndResetAllClears() throws Exception {
        StylePack crystal = TextureLibrary.byId("builtin/lumo_crystal");
        tap("Crystal", 0, SIDE);
        tap("Lumo Cr", SIDE, GRID);
        // Marks the crystal as a favourite, then saves a loadout named pvp through the Themes
        // panel.
        tap("Favorite", GRID, END);
        tap("Themes", GRID, END);
        tap("Name", GRID, END);
        game.run("type pvp");
        tap("Save", GRID, END);
        String saved = state();
        // what the next start finds: the file as saved, whatever was in memory
        TextureLibrary.toggleFavorite(crystal);
        TextureLibrary.deleteLoadout("pvp");
        // The saved text goes back on disk and init reruns, so the checks below depend only on
        // what the file holds.
        Files.writeString(tmp.resolve("game/config/soul/textures.json"), saved);
        TextureLibrary.init();
        assertTrue(TextureLibrary.isFavorite(crystal));
        assertEquals(List.of("pvp"), TextureLibrary.loadouts());
        assertTrue(shows("pvp", GRID, END));
        tap("Favorites", 0, SIDE);
        waitFor(() -> shows("Lumo Cr", SIDE, GRID));

        // Reset all and its confirm sit in the grid band, not in the detail panel.
        tap("Reset all", SIDE, GRID);
        tap("Sure?", SIDE, GRID);
        assertNull(TextureLibrary.active(StyleCollection.CRYSTAL));
        // Reset empties active but keeps the pvp loadout.
        assertTrue(state().contains("\"active\": {}"), state());
        assertEquals(List.of("pvp"), TextureLibrary.loadouts());
    }

    @Test
    @Order(5)
    void theEditorPaintsUndoesAndSavesAPackThatListsAndApplies() throws Exception {
        waitFor(() -> !TextureLibrary.busy()); // Reset all's reload: the game's blank crystal again
        tap("Crystal", 0, SIDE);
        tap("Vanilla", SIDE, GRID);
        tap("Details", GRID, END);
        tap("Edit a copy", GRID, END); // Create, with no crystal style in use
        assertInstanceOf(TextureEditorScreen.class, mc.field_1755);
        // Each point gets a mouse move, a frame and a click, painting two pixels; Undo then takes
        // back the second one.
        for (String at : new String[] {"300 180", "330 200"}) {
            game.run("scroll " + at + " 0"); // the mouse moves there; a frame finds the pixel under it
            game.draw(false);
            game.run("click " + at);
        }
        tap("Undo", 400, END);
        tap("Save", 400, END);
        assertInstanceOf(TextureScreen.class, mc.field_1755);

        Path zip = TextureLibrary.customDir().resolve("crystal_my_crystal.zip");
        try (ZipFile z = new ZipFile(zip.toFile())) {
            assertTrue(new String(z.getInputStream(z.getEntry("pack.mcmeta")).readAllBytes()).contains("\"pack_format\": 75"));
            Images.Tex t = Images.decode(z.getInputStream(z.getEntry(CRYSTAL_PNG)).readAllBytes());
            // The copy starts from the blank crystal, so only the one pixel left after Undo is
            // non-zero.
            assertEquals(1, java.util.Arrays.stream(t.px()).filter(c -> c != 0).count());
        }
        StylePack made = TextureLibrary.byId("custom/crystal_my_crystal");
        assertTrue(TextureLibrary.in(StyleCollection.CRYSTAL).contains(made));
        // A pack saved from the editor is listed under Crystal and is put in use at once.
        assertTrue(TextureLibrary.isActive(made));
        waitFor(() -> !TextureLibrary.busy());
        assertTrue(mc.method_1478().method_14486(class_2960.method_60656("textures/entity/end_crystal/end_crystal.png"))
                .orElseThrow().method_14482().readAllBytes().length > 0);

        // A pack whose first part can't be read still loads the parts after it, and saving it in place keeps them.
        String beam = "assets/minecraft/textures/entity/end_crystal/end_crystal_beam.png";
        // Its crystal entry holds text and won't decode; only the beam texture after it is a real
        // image.
        Path red = tmp.resolve("red_crystal.zip");
        Files.write(red, zip(Map.of("pack.mcmeta", "{\"pack\":{\"description\":\"red\",\"pack_format\":75}}".getBytes(),
                CRYSTAL_PNG, "not a png".getBytes(), beam, png(16, 16, 0xFFDC1E1E))));
        game.run("drop " + red);
        tap("Your uploads", 0, SIDE);
        tap("Red Cry", SIDE, GRID);
        tap("Edit", GRID, END);
        // Saving in place rewrites crystal_red_crystal.zip, and the beam's first pixel must still
        // be 0xFFDC1E1E, the colour it was filled with.
        tap("Save", 400, END);
        try (ZipFile z = new ZipFile(TextureLibrary.customDir().resolve("crystal_red_crystal.zip").toFile())) {
            assertEquals(0xFFDC1E1E, Images.decode(z.getInputStream(z.getEntry(beam)).readAllBytes()).px()[0]);
        }
    }

    @Test
    @Order(6)
    void anActiveSkyPackIsReadByTheCustomSkyReloader() throws Exception {
        tap("Sky", 0, SIDE);
        tap("Night S", SIDE, GRID);
        tap("Apply", GRID, END);
        // Reflection reads CustomSky's private static layers list, whose elements the test reads
        // as records.
        waitFor(CustomSky::active);
        var field = CustomSky.class.getDeclaredField("layers");
        field.setAccessible(true);
        List<?> layers = (List<?>) field.get(null);
        assertEquals(1, layers.size());
        Record layer = (Record) layers.get(0);
        // blend=alpha in the properties comes back as ALPHA; the fade times below count 1000 ticks
        // per hour from 06:00, so 18:00 is 12000 and 05:00 wraps round to 23000.
        assertEquals("ALPHA", part(layer, "blend").toString());
        // hh:mm as day ticks, 06:00 being 0
        assertEquals(List.of(12000, 13000, 23000, 0), List.of(part(layer, "startFadeIn"), part(layer, "endFadeIn"),
                part(layer, "startFadeOut"), part(layer, "endFadeOut")));
        // The sky image must be registered as a texture under soul:custom_sky/0.
        assertNotNull(mc.method_1531().method_4619(class_2960.method_60655("soul", "custom_sky/0")));
    }

    static Object part(Record r, String name) throws Exception {
        // Finds the component by name and calls its accessor with access checks turned off; an
        // unknown name fails the test.
        for (var c : r.getClass().getRecordComponents()) {
            if (c.getName().equals(name)) {
                c.getAccessor().setAccessible(true);
                return c.getAccessor().invoke(r);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    @Order(7)
    void aCustomPacksThumbnailIsPaintedFromItsOwnTexturesAndCachedAsPng() throws Exception {
        // The drop test deleted this pack, so this drop makes it again and its thumbnail has to be
        // painted anew.
        game.run("drop " + bladesZip());
        StylePack blades = TextureLibrary.byId("custom/sword_blue_blades");
        waitFor(() -> Thumbnails.get(StyleCollection.SWORD, blades) != null);
        // The cache file name is the pack id with / turned into _, then the pack's size, then v1.
        Path cached = TextureLibrary.thumbDir().resolve("custom_sword_blue_blades_" + blades.size() + "_v1.png");
        BufferedImage img = ImageIO.read(cached.toFile());
        assertEquals(256, img.getWidth());
        // the pack's blue sword shows in it
        long blue = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y);
                // Counts pixels whose blue channel beats red by more than 100; the sword's
                // 0xFF2850FA has blue 250 and red 40, a gap of 210.
                if ((c & 0xFF) > ((c >> 16) & 0xFF) + 100) blue++;
            }
        assertTrue(blue > 500, "blue pixels: " + blue);
    }
}
