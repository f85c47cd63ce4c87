/*
 * Client for the community server: it lists, downloads and applies shared styles and presets, and
 * uploads, deletes and reports them. Listings are fetched on background threads into shared caches
 * (PACKS, presets), with LOADING preventing duplicate fetches and error holding the last failure.
 * Getters return null until a fetch lands, and refresh() empties the caches. Every request goes
 * through base(), which picks the override, the website or the direct mirror. Actions report back
 * through callbacks run on the client thread. Uploads record their id and token in community.json,
 * and remove() needs that token.
 */
package com.cynevel.client.community;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevel.client.SoulClient;
import com.cynevel.client.config.Presets;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.texture.StyleCollection;
import com.cynevel.client.texture.StylePack;
import com.cynevel.client.texture.TextureLibrary;
import com.cynevel.client.texture.Thumbnails;
import com.cynevel.client.util.Net;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_310;

/**
 * Client side of the community server: shared styles and presets.
 */
public final class Community {
    private Community() {}

    /** Public website of the community server; the API is tried here first. */
    public static final String WEBSITE = "https://community-site.example/";

    /**
     * Fallback root used whenever the website probe fails; allowed for plain HTTP in the static
     * block.
     */
    private static final String DIRECT = "http://203.0.113.61:8081/";

    /**
     * The system property wins; the environment variable is only its default. When either is set,
     * base() returns it without probing.
     */
    private static final String OVERRIDE = System.getProperty("soul.community", System.getenv("SOUL_COMMUNITY"));

    static {
        Net.allowPlainHttp(DIRECT);
        if (OVERRIDE != null) Net.allowPlainHttp(OVERRIDE);
    }

    /** Chosen lazily: the website itself, cached once it answers as the SOUL server;
     *  the direct mirror for a call when it doesn't (and on any failure), asked again on the next. */
    private static volatile String base;

    /**
     * The fast path reads the volatile field once. The lock then re-checks it, so concurrent
     * callers probe one at a time and the first success is cached. A reply that is not a JSON
     * object also lands in the catch and falls back. This lock is the same Community.class monitor
     * used by readMine, remember and remove.
     */
    private static String base() {
        if (OVERRIDE != null) return OVERRIDE;
        String b = base;
        if (b != null) return b;
        synchronized (Community.class) {
            if (base == null) {
                try {
                    var info = JsonParser.parseString(new String(
                            Net.get(WEBSITE + "api/info"), StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!info.has("version")) throw new IllegalStateException("not the SOUL server");
                    base = WEBSITE;
                } catch (Exception e) {
                    SoulClient.LOGGER.info("Community server: {} unreachable ({}), using {}", WEBSITE, e.toString(), DIRECT);
                    return DIRECT;
                }
            }
            return base;
        }
    }

    /** A listing as the server reports it. */
    public record Item(String id, String type, String name, String author, String collection,
                       String description, long size, String sha1, int downloads, long created, boolean thumb) {}

    /**
     * Keyed by collection id. A failed fetch stores an empty list, so there are no retries until
     * refresh().
     */
    private static final Map<String, List<Item>> PACKS = new ConcurrentHashMap<>();
    private static volatile List<Item> presets;
    /**
     * Holds "packs/<collection id>" and "presets" while a fetch is in flight; add() returning
     * false means one is already running.
     */
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
    /**
     * Overwritten by each failure and cleared by the next successful listing fetch.
     */
    private static volatile String error;

    /** Message of the last failed request, or null. */
    public static String error() { return error; }

    /** null while the list is still on its way. */
    public static List<Item> packs(StyleCollection collection) {
        var list = PACKS.get(collection.id);
        // Starts a fetch only when nothing is cached and none is running. Callers keep getting
        // null until the background task stores a result.
        if (list == null && LOADING.add("packs/" + collection.id)) {
            CompletableFuture.runAsync(() -> {
                try {
                    var out = parse(Net.get(base() + "api/packs?c=" + collection.id));
                    PACKS.put(collection.id, out);
                    error = null;
                    // Thumbnails are fetched one by one after the list is stored, so cards can
                    // show before their previews.
                    for (var i : out) if (i.thumb) thumb(i); // fill the cards as they arrive
                } catch (Exception e) {
                    fail(e);
                    PACKS.put(collection.id, List.of());
                } finally {
                    // Cleared in finally, so a later call can start a new fetch even after a
                    // failure.
                    LOADING.remove("packs/" + collection.id);
                }
            });
        }
        return list;
    }

    public static List<Item> presets() {
        // Same single-flight pattern as packs(); a failure caches an empty list until refresh() or
        // a preset upload resets it.
        if (presets == null && LOADING.add("presets")) {
            CompletableFuture.runAsync(() -> {
                try {
                    presets = parse(Net.get(base() + "api/presets"));
                    error = null;
                } catch (Exception e) {
                    fail(e);
                    presets = List.of();
                } finally {
                    LOADING.remove("presets");
                }
            });
        }
        return presets;
    }

    /** Force the next open to fetch again. */
    public static void refresh() { PACKS.clear(); presets = null; }

    /**
     * The reply must be a JSON array of objects. size, downloads and created are required and
     * throw when absent, failing the whole listing; string fields default via str, and thumb
     * defaults to false.
     */
    private static List<Item> parse(byte[] json) {
        var out = new ArrayList<Item>();
        for (var el : JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonArray()) {
            var o = el.getAsJsonObject();
            out.add(new Item(str(o, "id"), str(o, "type"), str(o, "name"), str(o, "author"),
                    str(o, "collection"), str(o, "description"), o.get("size").getAsLong(),
                    str(o, "sha1"), o.get("downloads").getAsInt(), o.get("created").getAsLong(),
                    o.has("thumb") && o.get("thumb").getAsBoolean()));
        }
        return out;
    }

    private static String str(JsonObject o, String k) {
        // A missing key or JSON null becomes "".
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Cache an entry's preview under its own key. No-op when already cached. */
    private static void thumb(Item i) {
        // Already-cached previews are skipped, and download failures are swallowed, leaving that
        // card without a preview.
        if (Thumbnails.ready(thumbKey(i)) != null) return;
        try { Thumbnails.put(thumbKey(i), Net.get(base() + "api/packs/" + i.id + "/thumb"));
        } catch (Exception ignored) {}
    }

    /** Thumbnail-cache key for a listing — distinct per entry, so styles in one
     *  collection never share a card. */
    public static String thumbKey(Item i) { return "community/" + i.id; }

    private static void fail(Exception e) {
        error = message(e);
        SoulClient.LOGGER.info("Community server: {}", e.toString());
    }

    /**
     * An HttpError whose body is JSON with an "error" field yields that text; any other body
     * yields "server error <code>", e.g. "server error 404". Non-HTTP failures get the generic
     * reachability message.
     */
    private static String message(Exception e) {
        if (e instanceof Net.HttpError h) try {
            return JsonParser.parseString(h.body).getAsJsonObject().get("error").getAsString();
        } catch (Exception ignored) {
            return "server error " + h.code;
        }
        return "can't reach the community server";
    }

    /** Report back on the render thread; null = done. */
    private static void done(Consumer<String> callback, String result) {
        // Used by background tasks so callbacks always run on the client thread.
        class_310.method_1551().execute(() -> callback.accept(result));
    }

    // ---- styles ---------------------------------------------------------

    private static Path localFile(Item i) {
        // path separators are dropped so a listing can't point outside the custom folder
        return TextureLibrary.customDir().resolve(
                i.collection.replaceAll("[/\\\\]", "") + "_community_" + i.id.toLowerCase().replaceAll("[^a-z0-9]", "") + ".zip");
    }

    /** The downloaded style, when it's present and still reads. */
    public static StylePack installed(Item i) {
        // localFile drops slashes from the collection and keeps only lowercase letters and digits
        // of the id. For example, collection "skies" and id "Ab-12" give
        // "skies_community_ab12.zip", looked up as "custom/skies_community_ab12". byId can still
        // return null if the zip did not scan.
        Path f = localFile(i);
        return Files.exists(f)
                ? TextureLibrary.byId("custom/" + f.getFileName().toString().replaceFirst("\\.zip$", ""))
                : null;
    }

    /** Fetch a style into the library and apply it. Reports null or a failure
     *  message back on the render thread. */
    public static void install(Item i, Consumer<String> callback) {
        // Downloads the file, checks it, writes it to the custom folder, then rescans on the
        // client thread. Success and failure both reach the callback, on the client thread.
        CompletableFuture.runAsync(() -> {
            try {
                byte[] zip = Net.get(base() + "api/packs/" + i.id + "/file");
                // The SHA-1 is hex-encoded and compared case-insensitively to the listing's sha1.
                // On a mismatch, nothing is written to disk.
                String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(zip));
                if (!sha.equalsIgnoreCase(i.sha1)) { done(callback, "download was damaged, try again"); return; }
                // Overwrites any earlier copy of the same listing.
                Files.write(localFile(i), zip);
                class_310.method_1551().execute(() -> {
                    TextureLibrary.scan();
                    var p = installed(i);
                    // The style is applied only when it is not already active; the callback
                    // reports null whenever the rescanned pack is found.
                    if (p != null && !TextureLibrary.isActive(p)) TextureLibrary.apply(p.collection(), p);
                    callback.accept(p == null ? "couldn't open the downloaded style" : null);
                });
            } catch (Exception e) { done(callback, message(e)); }
        });
    }

    // ---- upload / delete / report ---------------------------------------

    /** A copy of {@code config} with the private module settings removed. */
    private static JsonObject strip(JsonObject config) {
        // Works on a deep copy, so the caller's object keeps its private settings. A config
        // without "modules" is returned unchanged.
        JsonObject copy = config.deepCopy();
        var mods = copy.getAsJsonObject("modules");
        if (mods == null) return copy;
        PRIVATE.forEach((mod, keys) -> {
            var m = mods.getAsJsonObject(mod);
            var s = m == null ? null : m.getAsJsonObject("settings");
            // Only the listed keys go; other settings of the same module are kept.
            if (s != null) keys.forEach(s::remove);
        });
        return copy;
    }

    /** Module settings that stay on this computer, removed before a preset is shared. */
    private static final Map<String, Set<String>> PRIVATE = Map.of(
            "spotify", Set.of("client_id", "source"),
            "killsounds", Set.of("custom_file"));

    private static String author() {
        // Keeps only letters, digits and underscores from the client's name, falls back to
        // "player" when nothing is left, and cuts to 16 characters. For example, "Steve-01"
        // becomes "Steve01".
        String n = class_310.method_1551().method_1548().method_1676().replaceAll("[^A-Za-z0-9_]", "");
        return n.isEmpty() ? "player" : n.length() > 16 ? n.substring(0, 16) : n;
    }

    /**
     * Maps each upload id to its type, name and delete token.
     */
    private static Path mine() { return SoulConfig.dir().resolve("community.json"); }

    private static synchronized JsonObject readMine() {
        // A missing or unreadable file counts as no uploads, so isMine is false for everything.
        try { return JsonParser.parseString(Files.readString(mine())).getAsJsonObject(); }
        catch (Exception e) { return new JsonObject(); }
    }

    /**
     * The server reply must carry "id" and "token". Reading and rewriting under the class lock
     * keeps concurrent uploads from dropping each other's entries.
     */
    private static synchronized void remember(byte[] response, String type, String name) throws Exception {
        var r = JsonParser.parseString(new String(response, StandardCharsets.UTF_8)).getAsJsonObject();
        var all = readMine();
        var e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("name", name);
        e.addProperty("token", r.get("token").getAsString());
        all.add(r.get("id").getAsString(), e);
        Files.writeString(mine(), SoulConfig.GSON.toJson(all));
    }

    /** Only uploads made on this computer can be deleted from here. */
    public static boolean isMine(Item i) { return readMine().has(i.id); }

    public static void remove(Item i, Consumer<String> callback) {
        CompletableFuture.runAsync(() -> {
            try {
                var all = readMine();
                var o = new JsonObject();
                o.addProperty("type", i.type);
                o.addProperty("id", i.id);
                // The token comes from this computer's record of the upload.
                o.addProperty("token", all.getAsJsonObject(i.id).get("token").getAsString());
                Net.postJson(base() + "api/delete", o.toString());
                // Re-reads the file under the lock instead of reusing all, so entries written in
                // the meantime are kept.
                synchronized (Community.class) { var now = readMine(); now.remove(i.id); Files.writeString(mine(), SoulConfig.GSON.toJson(now)); }
                // Clears both caches, so lists refetch without the deleted entry.
                refresh();
                done(callback, null);
            } catch (Exception e) { done(callback, message(e)); }
        });
    }

    /**
     * Sends only type and id; no token is needed to report.
     */
    public static void report(Item i, Consumer<String> callback) {
        CompletableFuture.runAsync(() -> {
            try {
                var o = new JsonObject();
                o.addProperty("type", i.type);
                o.addProperty("id", i.id);
                Net.postJson(base() + "api/report", o.toString());
                done(callback, null);
            } catch (Exception e) { done(callback, message(e)); }
        });
    }

    /** Upload a style; callback gets null or a problem. */
    public static void publish(StylePack p, String name, Consumer<String> callback) {
        // The whole zip is Base64-encoded into one JSON body. The preview is optional, and failing
        // to render it only logs.
        CompletableFuture.runAsync(() -> {
            try {
                byte[] zip = Files.readAllBytes(p.source());
                byte[] thumb = null;
                try { thumb = Thumbnails.png(p.collection(), p); }
                catch (Exception e) { SoulClient.LOGGER.info("No preview for {}: {}", p.id(), e.toString()); }
                // Previews over 380 KB are re-encoded as JPEG; one still too big is left out.
                if (thumb != null && thumb.length > 380 * 1024) thumb = Thumbnails.jpeg(thumb);
                var o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("author", author());
                o.addProperty("collection", p.collection().id);
                o.addProperty("zip", Base64.getEncoder().encodeToString(zip));
                // The limit is 380 × 1024 = 389,120 bytes. A 500 KB PNG is re-encoded as JPEG; if
                // that is still 400 KB, no thumb is sent.
                if (thumb != null && thumb.length <= 380 * 1024) o.addProperty("thumb", Base64.getEncoder().encodeToString(thumb));
                // The reply is recorded in community.json so the upload can later be deleted from
                // here.
                remember(Net.postJson(base() + "api/packs", o.toString()), "pack", name);
                PACKS.remove(p.collection().id); // refetch the list so the upload shows up
                done(callback, null);
            } catch (Exception e) { done(callback, message(e)); }
        });
    }

    public static void publish(Presets.Preset p, String description, Consumer<String> callback) {
        CompletableFuture.runAsync(() -> {
            try {
                // Reads the saved preset file and shares only its "config" object, stripped of
                // private settings.
                var saved = SoulConfig.GSON.fromJson(Files.readString(p.file()), JsonObject.class);
                var o = new JsonObject();
                o.addProperty("name", p.name());
                o.addProperty("author", author());
                o.addProperty("description", description);
                o.add("config", strip(saved.getAsJsonObject("config")));
                remember(Net.postJson(base() + "api/presets", o.toString()), "preset", p.name());
                // Forces the next presets() call to fetch, so the new upload shows up.
                presets = null;
                done(callback, null);
            } catch (Exception e) { done(callback, message(e)); }
        });
    }

    /** Load a shared preset, first saving the current setup as "Previous setup". */
    public static void apply(Item i, Consumer<String> callback) {
        CompletableFuture.runAsync(() -> {
            try {
                var o = JsonParser.parseString(new String(Net.get(base() + "api/presets/" + i.id),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                // The incoming config is stripped too, so the shared copy carries none of the
                // private keys.
                JsonObject config = strip(o.getAsJsonObject("config"));
                // applying touches the config, which lives on the render thread
                class_310.method_1551().execute(() -> {
                    // The current setup is saved before apply changes anything, so "Previous
                    // setup" holds the state from before the preset. The result is persisted
                    // straight after.
                    Presets.save("Previous setup");
                    SoulConfig.apply(config);
                    SoulConfig.save();
                    callback.accept(null);
                });
            } catch (Exception e) { done(callback, message(e)); }
        });
    }
}
