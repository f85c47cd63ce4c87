/*
 * Keeps the curated pack list, its version and its base address in volatile statics. These are
 * filled by load from either a cached index or the bundled resource. refreshAsync fetches the
 * remote index and changes anything only when its version differs from the loaded one. In that
 * case it stores the new thumbs.zip and index.json in the remote folder and then reruns load on
 * the client thread. Thumbnails are read lazily from whichever zip load picked. Each pack download
 * is shared per id, reports progress, and lands in its source path only after its SHA-1 matches.
 */
package com.cynevel.client.texture;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevel.client.SoulClient;
import com.cynevel.client.util.Net;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * The curated texture-pack list, with its thumbnails and hash-verified downloads.
 */
public final class RemoteStyles {
    private RemoteStyles() {}

    /** One pack from the curated list. */
    public record Entry(String id, StyleCollection collection, String name, String author,
                        String file, long size, String sha1) {}

    /**
     * Replaced whole by parse with an immutable copy, so readers always see one complete list.
     */
    private static volatile List<Entry> entries = List.of();
    /**
     * Compared with the fetched index's version in refreshAsync; stays empty until a parse
     * succeeds.
     */
    private static volatile String version = "";
    private static volatile String base = "";
    /**
     * Chooses the zip that thumb reads: the cached download when true, the bundled resource
     * otherwise.
     */
    private static volatile boolean useCachedThumbs = false;
    /**
     * Null means the chosen zip has not been read yet; load resets it so the next thumb call
     * rereads.
     */
    private static volatile Map<String, byte[]> thumbs = null;
    /**
     * Keyed by pack id; an entry lives only while its download runs.
     */
    private static final Map<String, CompletableFuture<Path>> DOWNLOADS = new ConcurrentHashMap<>();
    /**
     * Filled only by network fetches; dev-folder copies never appear here.
     */
    private static final Map<String, Float> PROGRESS = new ConcurrentHashMap<>();

    /**
     * A failure to create the folder is ignored here, so a later read or write in it fails
     * instead.
     */
    private static Path dir() {
        Path d = TextureLibrary.root().resolve("remote");
        try {
            Files.createDirectories(d);
        } catch (Exception ignored) {
        }
        return d;
    }

    public static List<Entry> entries() {
        return entries;
    }

    public static String base() {
        return base;
    }

    /**
     * False before any index is parsed, because base starts empty, and also while base still holds
     * the placeholder text.
     */
    public static boolean configured() {
        return !base.isEmpty() && !base.contains("YOUR_GITHUB_NAME");
    }

    /**
     * The bundled index is opened once just to allow its base over plain HTTP, and opened again
     * below if no usable cache exists.
     */
    public static void load() {
        // Allow the bundled index's base address over plain HTTP.
        try (InputStream in = RemoteStyles.class.getResourceAsStream("/soul_textures/index.json")) {
            if (in != null) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Net.allowPlainHttp(JsonParser.parseString(json).getAsJsonObject().get("base").getAsString());
            }
        } catch (Exception ignored) {
        }
        // A previously fetched list (a live update) only wins if it was cached with
        // its own cached thumbnails, and parses cleanly; otherwise fall back.
        Path cached = dir().resolve("index.json");
        // A cached index is used only when thumbs.zip sits beside it, so the list and its previews
        // come from the same refresh.
        if (Files.exists(cached) && Files.exists(dir().resolve("thumbs.zip"))) {
            try {
                // Entries are built in a local list first, so a pack element that fails to parse
                // throws before the current list is replaced.
                parse(Files.readString(cached));
                useCachedThumbs = true;
                thumbs = null;
                return;
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Ignoring a broken cached texture index", e);
            }
        }
        try (InputStream in = RemoteStyles.class.getResourceAsStream("/soul_textures/index.json")) {
            if (in != null) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not read the bundled texture index", e);
        }
        // Reached on the fallback path, so thumbnails switch back to the bundled zip.
        useCachedThumbs = false;
        thumbs = null;
    }

    /**
     * A missing field makes the get call return null and the chain throws, while an unknown
     * collection id becomes EXTRAS.
     */
    private static void parse(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        List<Entry> out = new ArrayList<>();
        for (JsonElement el : root.getAsJsonArray("packs")) {
            JsonObject o = el.getAsJsonObject();
            StyleCollection c = StyleCollection.byId(o.get("collection").getAsString());
            out.add(new Entry(
                o.get("id").getAsString(),
                c == null ? StyleCollection.EXTRAS : c,
                o.get("name").getAsString(),
                o.get("author").getAsString(),
                o.get("file").getAsString(),
                o.get("size").getAsLong(),
                o.get("sha1").getAsString()));
        }
        entries = List.copyOf(out);
        version = root.get("version").getAsString();
        base = root.get("base").getAsString();
    }

    /** Fetch a newer list (index + thumbs) from the base address and refresh. A no-op
     *  when the fetched version matches what's already loaded, so the common case
     *  costs one tiny request; calls back on the client thread when it changed. */
    public static void refreshAsync(Runnable onChange) {
        if (!configured()) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                String json = new String(get(base + "index.json"), StandardCharsets.UTF_8);
                String remoteVersion = JsonParser.parseString(json).getAsJsonObject()
                    .get("version").getAsString();
                // Equal versions mean nothing is downloaded and the cached files stay untouched.
                if (remoteVersion.equals(version)) {
                    return; // nothing new
                }
                // Written to a .part file and moved over, so a failed download never replaces an
                // existing thumbs.zip.
                Files.write(dir().resolve("thumbs.zip.part"), get(base + "thumbs.zip"));
                Files.move(dir().resolve("thumbs.zip.part"), dir().resolve("thumbs.zip"),
                    StandardCopyOption.REPLACE_EXISTING);
                // The index is written after thumbs.zip, so on a first refresh load can only find
                // an index that has its previews beside it.
                Files.writeString(dir().resolve("index.json"), json);
                // load replaces the shared statics and onChange follows it, so both run together
                // on the client thread.
                class_310.method_1551().execute(() -> {
                    load();
                    onChange.run();
                    SoulClient.LOGGER.info("Texture styles updated to {}", version);
                });
            } catch (Exception e) {
                SoulClient.LOGGER.info("Texture style list not refreshed: {}", e.toString());
            }
        });
    }

    private static byte[] get(String url) throws Exception {
        return Net.get(url);
    }

    /** A pack's thumbnail bytes, served from thumbs.zip (the cached one after an update, else the bundled one). */
    public static byte[] thumb(String id) {
        // A local copy of the volatile field keeps this call on one map even if load resets the
        // field meanwhile.
        Map<String, byte[]> t = thumbs;
        if (t == null) {
            t = new HashMap<>();
            try (InputStream raw = useCachedThumbs
                    ? Files.newInputStream(dir().resolve("thumbs.zip"))
                    : RemoteStyles.class.getResourceAsStream("/soul_textures/thumbs.zip")) {
                if (raw != null) {
                    try (ZipInputStream in = new ZipInputStream(raw)) {
                        ZipEntry e;
                        while ((e = in.getNextEntry()) != null) {
                            t.put(e.getName(), in.readAllBytes());
                        }
                    }
                }
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Could not read texture previews", e);
            }
            // Stored even when reading failed, so a broken zip is not retried until the next load.
            thumbs = t;
        }
        // Zip entries are keyed by their full names, so pack "x" is looked up as "x.jpg"; a
        // missing entry gives null.
        return t.get(id + ".jpg");
    }

    /** pack id -> download progress 0..1. */
    public static Map<String, Float> progress() {
        return PROGRESS;
    }

    public static boolean downloading() {
        return !DOWNLOADS.isEmpty();
    }

    /** Download (and hash-verify) a curated pack to its source path. */
    public static CompletableFuture<Path> download(StylePack p) {
        // computeIfAbsent makes repeated clicks on the same pack share one in-flight download
        // instead of starting another. The entry is removed asynchronously, so a download that is
        // already done never removes it from inside computeIfAbsent.
        return DOWNLOADS.computeIfAbsent(p.id(), k -> CompletableFuture.supplyAsync(() -> {
            try {
                fetch(p);
                return p.source();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Runs on success or failure, so the progress entry never outlives the download.
                PROGRESS.remove(p.id());
            }
        }).whenCompleteAsync((r, err) -> DOWNLOADS.remove(p.id())));
    }

    private static void fetch(StylePack p) throws Exception {
        Path target = p.source();
        // For a source named pack.zip the temporary file is pack.zip.part in the same folder.
        Path part = target.resolveSibling(target.getFileName() + ".part");
        Files.createDirectories(target.getParent());

        // A dev copy skips both the configuration check and the hash check.
        if (copyFromDevFolder(p, target)) {
            return;
        }
        if (!configured()) {
            throw new IllegalStateException("texture downloads aren't set up (textures_url)");
        }
        // Starts at 0 before any bytes arrive, so the entry exists from the start of the transfer.
        PROGRESS.put(p.id(), 0f);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        try (OutputStream out = new DigestOutputStream(Files.newOutputStream(part), sha)) {
            // The total falls back to the entry's listed size when the server reports none, and
            // Math.max keeps the divisor at least 1; for example, 512 of 2048 bytes gives 0.25,
            // and the value is capped at 1.
            Net.fetch(p.url(), out, (done, total) ->
                PROGRESS.put(p.id(), Math.min(1f, done / (float) Math.max(1, total > 0 ? total : p.size()))));
        }
        // The digest covers exactly the bytes written through the DigestOutputStream, and the
        // case-insensitive compare accepts upper- or lower-case hex.
        if (!HexFormat.of().formatHex(sha.digest()).equalsIgnoreCase(p.sha1())) {
            Files.deleteIfExists(part);
            throw new IllegalStateException("download was corrupted");
        }
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Dev shortcut: find the file under the repo's /textures folder instead of
     *  the network, so local Run just copies it in. */
    private static boolean copyFromDevFolder(StylePack p, Path target) throws Exception {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) {
            return false;
        }
        // The folder is searched at textures/packs, one level above the game directory.
        Path packs = FabricLoader.getInstance().getGameDir().toAbsolutePath().getParent()
            .resolve("textures").resolve("packs");
        if (!Files.isDirectory(packs)) {
            return false;
        }
        String file = p.source().getFileName().toString();
        try (Stream<Path> s = Files.walk(packs)) {
            // The first file anywhere below with the same file name is used, whatever subfolder it
            // sits in.
            Path found = s.filter(f -> f.getFileName().toString().equals(file)).findFirst().orElse(null);
            if (found == null) {
                return false;
            }
            Files.copy(found, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
    }

}
