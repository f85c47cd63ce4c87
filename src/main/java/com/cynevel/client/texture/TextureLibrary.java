/*
 * Keeps an in-memory catalog of texture style packs, built by scan() from RemoteStyles entries
 * plus every zip found under the custom folder, and tracks the active pack per collection, a set
 * of active extras, favorites and named loadouts. All of that state is written to textures.json by
 * save() and read back by load(). A change to an active choice calls requestReload, which only
 * sets a deadline. tick(), called repeatedly with the client, waits for that deadline, downloads
 * missing built-ins and then calls method_1521. openActive turns the active packs present on disk
 * into class_3262 instances. Catalog methods are synchronized on the class, while the choice,
 * favorite and loadout collections are not.
 */
package com.cynevel.client.texture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.gui.Toasts;
import com.cynevel.client.module.modules.TexturesModule;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3258;
import net.minecraft.class_3262;
import net.minecraft.class_5352;
import net.minecraft.class_9224;

/**
 * The texture styles: built-in packs from the remote catalog plus any zip
 * dropped in the custom folder, the active choice per collection, the
 * favorites, and the hot reload that applies a change.
 */
public final class TextureLibrary {
    /**
     * Static-only holder; never instantiated.
     */
    private TextureLibrary() {
    }

    /**
     * Pretty printing makes save() write textures.json indented over several lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * requestReload puts the deadline this far ahead and each new request pushes it back, so
     * several quick changes lead to a single reload.
     */
    private static final long RELOAD_DELAY_MS = 600;

    /**
     * PACKS is the sorted list used for display and BY_ID the lookup by id; scan clears and
     * refills both together.
     */
    private static final List<StylePack> PACKS = new ArrayList<>();
    private static final Map<String, StylePack> BY_ID = new LinkedHashMap<>();

    /** active choice per collection */
    private static final EnumMap<StyleCollection, String> ACTIVE = new EnumMap<>(StyleCollection.class);
    /** active extras */
    private static final Set<String> EXTRAS_ON = new LinkedHashSet<>();

    /**
     * Ids stay here even when no pack matches them; favoriteCount skips such ids.
     */
    private static final Set<String> FAVORITES = new LinkedHashSet<>();

    /** saved combinations of active choices */
    private static final Map<String, Map<StyleCollection, String>> LOADOUTS = new LinkedHashMap<>();

    /**
     * -1 means no reload is pending; otherwise it holds the epoch-millisecond time after which
     * tick may start one.
     */
    private static long reloadAt = -1;
    /**
     * True from the moment tick starts downloading until the client-thread callback clears it; it
     * stops tick from starting a second round meanwhile.
     */
    private static volatile boolean preparing;

    // ───── folders ─────

    public static Path root() {
        // Every call goes through dir, so the folder is created on demand.
        return dir(SoulConfig.dir().resolve("textures"));
    }

    public static Path customDir() {
        return dir(root().resolve("custom"));
    }

    static Path cacheDir() {
        return dir(root().resolve("cache"));
    }

    static Path thumbDir() {
        return dir(root().resolve("thumbs"));
    }

    /**
     * Directory creation errors are swallowed and the path is returned anyway, so later file
     * operations fail inside their own try blocks instead.
     */
    private static Path dir(Path path) {
        try {
            Files.createDirectories(path);
        } catch (Exception ignored) {
        }
        return path;
    }

    /**
     * Lives beside the textures folder rather than inside it, and dir does not create its parent.
     */
    private static Path stateFile() {
        return SoulConfig.dir().resolve("textures.json");
    }

    // ───── catalog ─────

    public static void init() {
        // RemoteStyles must be loaded before scan reads its entries, and scan must run before
        // load, because load drops any active or extra id that byId cannot find.
        RemoteStyles.load();
        scan();
        load();
        // an active built-in pack isn't on disk yet, so schedule a reload
        // that downloads it first
        if (activePacks().stream().anyMatch(p -> p.builtin() && localFile(p) == null)) {
            requestReload();
        }
        // When the remote catalog refreshes, the packs are rebuilt and Thumbnails.forgetBuiltin is
        // called; scan is synchronized, so the callback may run on another thread.
        RemoteStyles.refreshAsync(() -> {
            scan();
            Thumbnails.forgetBuiltin();
        });
    }

    /** rebuilds the catalog from the remote entries + the custom folder */
    public static synchronized void scan() {
        PACKS.clear();
        BY_ID.clear();

        // Built-in ids start with "builtin/" and custom ids with "custom/", so the two sources
        // never collide; within one source, the first pack with a given id wins.
        for (RemoteStyles.Entry e : RemoteStyles.entries()) {
            add(builtinPack(e));
        }
        // Because Files.walk recurses, zips in subfolders are picked up too; two zips with the
        // same file name in different folders share an id, so only the first one is kept.
        zips(customDir()).forEach(p -> add(customPack(p)));

        // Sorted by collection ordinal, then built-ins before custom packs (false sorts before
        // true), then by case-insensitive name.
        PACKS.sort(Comparator
                .<StylePack, Integer>comparing(p -> p.collection().ordinal())
                .thenComparing(p -> !p.builtin())
                .thenComparing(p -> p.name().toLowerCase(Locale.ROOT)));
    }

    private static List<Path> zips(Path dir) {
        try (Stream<Path> stream = Files.walk(dir)) {
            return stream
                    .filter(p -> p.getFileName() != null
                            && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                    .toList();
        } catch (Exception e) {
            // Any walk error yields no custom packs, so the catalog then holds only built-ins.
            return List.of();
        }
    }

    private static void add(StylePack p) {
        // Skips the null returned for unreadable zips and keeps the first pack seen for a repeated
        // id.
        if (p == null || BY_ID.containsKey(p.id())) {
            return;
        }
        PACKS.add(p);
        BY_ID.put(p.id(), p);
    }

    private static StylePack builtinPack(RemoteStyles.Entry e) {
        // Built-ins get author "SOUL", a source path in the cache folder named after the entry
        // file, an added time of 0, and a download URL made of the remote base plus the file name.
        return new StylePack("builtin/" + e.id(), e.collection(), e.name(), "SOUL", true,
                cacheDir().resolve(e.file()), e.size(), 0, RemoteStyles.base() + e.file(), e.sha1());
    }

    private static StylePack customPack(Path zip) {
        String file = stripZip(zip.getFileName().toString());
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            List<String> names = zf.stream().map(ZipEntry::getName).toList();

            // a "<collection>_<name>.zip" file name decides the collection;
            // other zips get content-detected
            int us = file.indexOf('_');
            // us > 0 requires at least one character before the underscore. For "blocks_stone", if
            // byId("blocks") finds a collection, the name comes from "stone"; if it doesn't, the
            // collection is detected from the entries and the whole "blocks_stone" is prettified.
            StyleCollection prefix = us > 0 ? StyleCollection.byId(file.substring(0, us)) : null;
            StyleCollection c = prefix != null ? prefix : StyleCollection.detect(names);

            // These defaults stand unless pack.mcmeta supplies better values.
            String author = "you";
            String name = Names.prettify(prefix != null ? file.substring(us + 1) : file);

            ZipEntry meta = zf.getEntry("pack.mcmeta");
            if (meta != null) {
                try (InputStream in = zf.getInputStream(meta)) {
                    JsonObject root = JsonParser
                            .parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    JsonObject pack = root.getAsJsonObject("pack");
                    JsonElement desc = pack == null ? null : pack.get("description");
                    JsonObject soul = root.has("soul") && root.get("soul").isJsonObject() ? root.getAsJsonObject("soul") : null;
                    // A "soul" object overrides both values, but only when it has both name and
                    // author; otherwise the author can come from a trailing "by X" in a string
                    // description.
                    if (soul != null && soul.has("name") && soul.has("author")) {
                        name = soul.get("name").getAsString();
                        author = soul.get("author").getAsString();
                    } else if (desc != null && desc.isJsonPrimitive()) {
                        String d = desc.getAsString();
                        int by = d.toLowerCase(Locale.ROOT).lastIndexOf("by ");
                        // The "by " must sit fewer than 40 characters from the end. For example,
                        // "Smooth blocks by Kai" (20 chars) finds "by " at 14, and 20 - 14 = 6 <
                        // 40, so the author is "Kai"; the search is case-insensitive.
                        if (by >= 0 && d.length() - by < 40) {
                            author = d.substring(by + 3).trim();
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // The zip's modification time serves as its added time.
            long added = Files.getLastModifiedTime(zip).toMillis();
            return new StylePack("custom/" + file, c, name, author, false, zip,
                    Files.size(zip), added, null, null);
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Skipping unreadable texture pack {}", zip, e);
            // Returning null makes add skip this zip, so one bad file does not break the scan.
            return null;
        }
    }

    private static String stripZip(String s) {
        // Only the suffix check ignores case, and the rest keeps its case: "Pack.ZIP" becomes
        // "Pack".
        return s.toLowerCase(Locale.ROOT).endsWith(".zip") ? s.substring(0, s.length() - 4) : s;
    }

    public static synchronized List<StylePack> in(StyleCollection c) {
        // Keeps the sorted catalog order; the returned list is unmodifiable.
        return PACKS.stream().filter(p -> p.collection() == c).toList();
    }

    public static synchronized List<StylePack> all() {
        // A copy, so later scans do not change a list a caller already holds.
        return List.copyOf(PACKS);
    }

    public static synchronized StylePack byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    // ───── active choices & favorites ─────

    public static StylePack active(StyleCollection c) {
        // ACTIVE can hold an id that a rescan removed; byId then returns null.
        return byId(ACTIVE.get(c));
    }

    public static boolean isActive(StylePack p) {
        // Extras are checked against the toggle set; other collections compare against their
        // single active id.
        return p.collection() == StyleCollection.EXTRAS
                ? EXTRAS_ON.contains(p.id())
                : p.id().equals(ACTIVE.get(p.collection()));
    }

    public static boolean isFavorite(StylePack p) {
        return p != null && FAVORITES.contains(p.id());
    }

    public static int favoriteCount(StyleCollection c) {
        int n = 0;
        for (String id : FAVORITES) {
            StylePack p = byId(id);
            // A null collection counts favorites across all collections; ids with no pack are not
            // counted.
            if (p != null && (c == null || p.collection() == c)) {
                n++;
            }
        }
        return n;
    }

    public static int extrasOn() {
        return EXTRAS_ON.size();
    }

    /** one entry per collection; extras toggle on/off */
    public static void apply(StyleCollection c, StylePack p) {
        // For extras, a failed remove means the id was absent, so it is added, which toggles it. A
        // null pack changes nothing here but still saves and requests a reload.
        if (c == StyleCollection.EXTRAS) {
            if (p != null && !EXTRAS_ON.remove(p.id())) {
                EXTRAS_ON.add(p.id());
            }
        } else {
            String id = p == null ? null : p.id();
            // Choosing the already-active pack returns early, with no save and no reload; a null
            // pack clears the collection.
            if (Objects.equals(ACTIVE.get(c), id)) {
                return;
            }
            if (id == null) {
                ACTIVE.remove(c);
            } else {
                ACTIVE.put(c, id);
            }
        }

        save();
        requestReload();
    }

    public static void toggleFavorite(StylePack p) {
        if (p == null) {
            return;
        }
        if (!FAVORITES.remove(p.id())) {
            FAVORITES.add(p.id());
        }
        // Favorites do not affect the loaded packs, so no reload is requested.
        save();
    }

    /** clears every active choice and extra */
    public static void resetAll() {
        // Returns early when nothing is active, which avoids a needless save and reload.
        if (ACTIVE.isEmpty() && EXTRAS_ON.isEmpty()) {
            return;
        }
        ACTIVE.clear();
        EXTRAS_ON.clear();
        save();
        requestReload();
    }

    // ───── loadouts (saved combinations) ─────

    public static List<String> loadouts() {
        return List.copyOf(LOADOUTS.keySet());
    }

    public static int loadoutSize(String name) {
        Map<StyleCollection, String> loadout = LOADOUTS.get(name);
        return loadout == null ? 0 : loadout.size();
    }

    public static void saveLoadout(String name) {
        // Snapshots a copy of ACTIVE, so later choices do not alter it; extras are not stored, and
        // an existing name is overwritten.
        LOADOUTS.put(name, new EnumMap<>(ACTIVE));
        save();
    }

    public static void deleteLoadout(String name) {
        LOADOUTS.remove(name);
        save();
    }

    public static void loadLoadout(String name) {
        Map<StyleCollection, String> loadout = LOADOUTS.get(name);
        if (loadout == null) {
            return;
        }
        // Replaces every per-collection choice but leaves extras alone; ids no longer in the
        // catalog are skipped.
        ACTIVE.clear();
        loadout.forEach((c, id) -> {
            if (byId(id) != null) {
                ACTIVE.put(c, id);
            }
        });
        save();
        requestReload();
    }

    // ───── themes (one style across collections) ─────

    /**
     * A theme is a coherent set — one style in several collections at once,
     * grouped by theme token. Extras are left out, and each theme covers at
     * least three collections.
     */
    public record Theme(String name, Map<StyleCollection, StylePack> styles) {
    }

    public static synchronized List<Theme> themes() {
        Map<String, Map<StyleCollection, StylePack>> byToken = new LinkedHashMap<>();
        for (StylePack p : PACKS) {
            if (p.collection() == StyleCollection.EXTRAS) {
                continue;
            }
            String token = Names.themeToken(p);
            if (token == null) {
                continue;
            }
            // putIfAbsent keeps the first pack per collection in PACKS order, which puts built-ins
            // ahead of custom packs within a collection.
            byToken.computeIfAbsent(token, k -> new EnumMap<>(StyleCollection.class))
                    .putIfAbsent(p.collection(), p);
        }

        List<Theme> out = new ArrayList<>();
        byToken.forEach((token, styles) -> {
            if (styles.size() >= 3) {
                out.add(new Theme(Names.prettify(token), styles));
            }
        });
        // themes covering the most collections first
        out.sort(Comparator.comparingInt((Theme t) -> -t.styles().size()).thenComparing(Theme::name));
        return out;
    }

    public static void applyTheme(Theme theme) {
        // Sets only the theme's collections, leaving the others and extras as they are, and always
        // saves and reloads because it does no equality check.
        theme.styles().forEach((c, p) -> ACTIVE.put(c, p.id()));
        save();
        requestReload();
    }

    public static boolean themeActive(Theme theme) {
        // True only when every collection in the theme currently has exactly that theme's pack.
        for (var e : theme.styles().entrySet()) {
            if (!e.getValue().id().equals(ACTIVE.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    // ───── custom packs ─────

    /** copies a .zip into the custom folder, sorting it by what it changes */
    public static StylePack upload(Path file) {
        try {
            if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                Toasts.show("Textures", "Only .zip resource packs can be added", false);
                return null;
            }

            StyleCollection c;
            try (ZipFile z = new ZipFile(file.toFile())) {
                List<String> names = z.stream().map(ZipEntry::getName).toList();
                // Rejects zips with no entry under "assets/" before anything is copied.
                if (names.stream().noneMatch(n -> n.startsWith("assets/"))) {
                    Toasts.show("Textures", "That zip has no assets folder", false);
                    return null;
                }
                c = StyleCollection.detect(names);
            }

            // Lowercases and collapses non-alphanumeric runs, then trims edge underscores: "My
            // Pack (v2).zip" becomes "my_pack_v2_" and then "my_pack_v2".
            String base = stripZip(file.getFileName().toString())
                    .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
            if (base.isEmpty()) {
                base = "pack";
            }

            // Putting the collection id before the first underscore lets customPack read the
            // collection back from the file name. If that name is taken, the loop tries "_2", "_3"
            // and so on.
            Path target = customDir().resolve(c.id + "_" + base + ".zip");
            int i = 2;
            while (Files.exists(target)) {
                target = customDir().resolve(c.id + "_" + base + "_" + i++ + ".zip");
            }
            Files.copy(file, target);

            scan();
            // Rebuilds the id the same way customPack does ("custom/" plus the stripped file
            // name); p is null if the copied zip could not be read during the scan.
            StylePack p = byId("custom/" + stripZip(target.getFileName().toString()));
            Toasts.show("Textures", "Added to " + c.label, true);
            return p;
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not add texture pack {}", file, e);
            Toasts.show("Textures", "Couldn't read that zip", false);
            return null;
        }
    }

    /** removes a custom pack's file and drops it from every choice */
    public static void delete(StylePack p) {
        // Built-ins are never deleted, since their files live in the cache.
        if (p == null || p.builtin()) {
            return;
        }
        // Captured before the id is removed from the choices, because isActive would report false
        // afterwards.
        boolean wasActive = isActive(p);

        // Removes the id from whichever collection holds it.
        ACTIVE.values().removeIf(p.id()::equals);
        EXTRAS_ON.remove(p.id());
        FAVORITES.remove(p.id());

        try {
            Files.deleteIfExists(p.source());
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not delete {}", p.source(), e);
        }
        Thumbnails.forget(p);
        scan();
        save();
        // A reload is needed only when the deleted pack was actually loaded.
        if (wasActive) {
            requestReload();
        }
    }

    // ───── hot reload ─────

    public static void requestReload() {
        // Overwrites any earlier deadline instead of queuing a second reload.
        reloadAt = System.currentTimeMillis() + RELOAD_DELAY_MS;
    }

    public static boolean busy() {
        // Busy while a deadline is pending, while downloads are being prepared, or while
        // method_18506 returns non-null.
        return reloadAt > 0 || preparing || class_310.method_1551().method_18506() != null;
    }

    /** overall download progress across the packs being fetched, -1 when idle */
    public static float downloadProgress() {
        Map<String, Float> progresses = RemoteStyles.progress();
        if (progresses.isEmpty()) {
            return -1;
        }
        float sum = 0;
        for (float current : progresses.values()) {
            sum += current;
        }
        // A plain average over the packs being fetched: 0.5 and 1.0 give 0.75.
        return sum / progresses.size();
    }

    /**
     * Once the reload delay has passed and no overlay is showing: download
     * anything missing, then reload the game's resource packs.
     */
    public static void tick(class_310 mc) {
        // Returns when nothing is pending, a round is already preparing, the deadline has not
        // passed, or method_18506 is non-null; the deadline stays set, so a later tick retries.
        if (reloadAt < 0 || preparing || System.currentTimeMillis() < reloadAt
                || mc.method_18506() != null) {
            return;
        }
        // The deadline is cleared before downloading, so a request made during downloads schedules
        // a new round instead of being lost.
        reloadAt = -1;
        preparing = true;

        // fetch anything missing before the game reopens its packs
        List<CompletableFuture<?>> downloads = new ArrayList<>();
        for (StylePack p : activePacks()) {
            // Only built-ins lacking a file of the expected size are fetched; custom packs are
            // never downloaded.
            if (p.builtin() && localFile(p) == null) {
                downloads.add(RemoteStyles.download(p).whenComplete((path, err) -> {
                    if (err != null) {
                        SoulClient.LOGGER.warn("Could not download texture style {}", p.id(), err);
                        mc.execute(() -> Toasts.show("Textures", "Couldn't download " + p.name(), false));
                    }
                }));
            }
        }

        // allOf with no futures completes at once. whenComplete runs even if some downloads
        // failed, so the reload still happens and openActive skips packs that are still missing.
        // mc.execute moves the final step onto the client's thread.
        CompletableFuture.allOf(downloads.toArray(CompletableFuture[]::new)).whenComplete((v, err) -> mc.execute(() -> {
            preparing = false;
            mc.method_1521();
        }));
    }

    // ───── resource packs ─────

    private static List<StylePack> activePacks() {
        List<StylePack> out = new ArrayList<>();
        // Extras come first in toggle order, then each collection in StyleCollection.SLOTS order;
        // ids without a pack are skipped.
        for (String id : EXTRAS_ON) {
            StylePack p = byId(id);
            if (p != null) {
                out.add(p);
            }
        }
        for (StyleCollection c : StyleCollection.SLOTS) {
            StylePack p = active(c);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    /** the chosen packs that are on disk, opened as resource packs */
    public static List<class_3262> openActive() {
        // With the module disabled, no style packs are supplied, whatever is chosen.
        if (!TexturesModule.enabled()) {
            return List.of();
        }
        List<class_3262> out = new ArrayList<>();
        for (StylePack p : activePacks()) {
            Path file = localFile(p);
            if (file == null) {
                continue;
            }
            try {
                // Each pack is registered under "soul_style/" plus its id, with its display name;
                // a pack that fails to open is logged and skipped on its own.
                class_9224 info = new class_9224("soul_style/" + p.id(),
                        class_2561.method_43470(p.name()), class_5352.field_25348, Optional.empty());
                out.add(new class_3258.class_8615(file).method_52424(info));
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Could not open texture style {}", p.id(), e);
            }
        }
        return out;
    }

    /** the pack's local file, or null when it is missing or (for built-ins) not the expected size */
    static Path localFile(StylePack p) {
        try {
            if (!Files.exists(p.source())) {
                return null;
            }
            // A built-in whose file size differs from the catalog size counts as missing, so tick
            // downloads it again; custom files only need to exist.
            return p.builtin() && Files.size(p.source()) != p.size() ? null : p.source();
        } catch (Exception e) {
            return null;
        }
    }

    /** whether the pack is downloaded and ready to load */
    public static boolean downloaded(StylePack p) {
        return p != null && localFile(p) != null;
    }

    // ───── persistence ─────

    public static void save() {
        // Rewrites the whole state each time, keyed by collection id; a write failure is only
        // logged, and the in-memory state stays as it is.
        JsonObject root = new JsonObject();
        JsonObject active = new JsonObject();
        ACTIVE.forEach((c, id) -> active.addProperty(c.id, id));
        root.add("active", active);
        root.add("extras", strings(EXTRAS_ON));
        root.add("favorites", strings(FAVORITES));

        JsonObject loadouts = new JsonObject();
        LOADOUTS.forEach((name, map) -> {
            JsonObject o = new JsonObject();
            map.forEach((c, id) -> o.addProperty(c.id, id));
            loadouts.add(name, o);
        });
        root.add("loadouts", loadouts);
        try {
            Files.writeString(stateFile(), GSON.toJson(root));
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not save texture choices", e);
        }
    }

    private static JsonArray strings(Set<String> set) {
        JsonArray array = new JsonArray();
        set.forEach(array::add);
        return array;
    }

    /**
     * Without a state file, the collections keep their empty starting state.
     */
    private static void load() {
        Path file = stateFile();
        if (!Files.exists(file)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();

            ACTIVE.clear();
            if (root.has("active")) {
                root.getAsJsonObject("active").entrySet().forEach(e -> {
                    StyleCollection c = StyleCollection.byId(e.getKey());
                    // Active entries need a known collection other than EXTRAS and a pack present
                    // in the catalog, which is why scan must run first.
                    if (c != null && c != StyleCollection.EXTRAS && byId(e.getValue().getAsString()) != null) {
                        ACTIVE.put(c, e.getValue().getAsString());
                    }
                });
            }

            EXTRAS_ON.clear();
            if (root.has("extras")) {
                root.getAsJsonArray("extras").forEach(e -> {
                    if (byId(e.getAsString()) != null) {
                        EXTRAS_ON.add(e.getAsString());
                    }
                });
            }

            FAVORITES.clear();
            if (root.has("favorites")) {
                // Favorites are kept without checking them against the catalog.
                root.getAsJsonArray("favorites").forEach(e -> FAVORITES.add(e.getAsString()));
            }

            LOADOUTS.clear();
            if (root.has("loadouts")) {
                root.getAsJsonObject("loadouts").entrySet().forEach(e -> {
                    EnumMap<StyleCollection, String> map = new EnumMap<>(StyleCollection.class);
                    e.getValue().getAsJsonObject().entrySet().forEach(m -> {
                        StyleCollection c = StyleCollection.byId(m.getKey());
                        if (c != null) {
                            // Loadout ids are not validated here; loadLoadout filters them when it
                            // is applied.
                            map.put(c, m.getValue().getAsString());
                        }
                    });
                    LOADOUTS.put(e.getKey(), map);
                });
            }
        } catch (Exception e) {
            // An exception stops reading at that point: sections already read stay loaded, and
            // later ones keep whatever they held before.
            SoulClient.LOGGER.warn("Could not read texture choices", e);
        }
    }
}
