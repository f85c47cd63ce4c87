package com.cynevel.client.config;

import com.google.gson.JsonObject;
import com.cynevel.client.SoulClient;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Full-snapshot presets: save the entire client config to a named file under
 * config/soul/presets, load any of them back, delete them. Loading a preset first
 * writes the current setup to "Previous setup" (unless that backup is the one being
 * loaded), so a preset is reversible one click later.
 */
public final class Presets {
    private Presets() {}

    /** The name of the one snapshot SOUL writes by itself before loading a preset. */
    public static final String BACKUP = "Previous setup";

    /**
     * A saved preset as listed from disk; saved is epoch milliseconds and enabledModules counts
     * visible modules that were on at save time (0 when the file lacks the field).
     */
    public record Preset(String name, Path file, long saved, int enabledModules) {
        public String savedLabel() {
            // Locale.ROOT keeps month names stable across system languages, while the time itself
            // is shown in the system zone.
            return DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ROOT)
                    .format(Instant.ofEpochMilli(saved).atZone(ZoneId.systemDefault()));
        }
    }

    /**
     * Creation failures are swallowed, so the returned path may not exist; callers that read or
     * write it catch the resulting exception themselves.
     */
    private static Path dir() {
        Path d = SoulConfig.dir().resolve("presets");
        try {
            Files.createDirectories(d);
        } catch (Exception ignored) {
        }
        return d;
    }

    /** Makes a user-typed name safe to use as a file name. */
    public static String clean(String name) {
        // Strips the characters Windows forbids in file names and collapses whitespace runs, so "
        // my   look? " becomes "my look".
        String s = name.trim().replaceAll("[\\\\/:*?\"<>|]", "").replaceAll("\\s+", " ");
        // Capped at 32 characters; two names that only differ past that point map to the same file
        // and the later save overwrites the earlier.
        return s.length() > 32 ? s.substring(0, 32) : s;
    }

    /** Every preset on disk, newest first. */
    public static List<Preset> list() {
        List<Preset> out = new ArrayList<>();
        // The directory stream must be closed, hence try-with-resources around the listing.
        try (Stream<Path> files = Files.list(dir())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Only .json files count; anything else in the folder is ignored.
                if (!p.toString().endsWith(".json")) continue;
                try {
                    JsonObject o = SoulConfig.GSON.fromJson(Files.readString(p), JsonObject.class);
                    // Files missing the metadata fields still list, falling back to the file name
                    // and its modification time.
                    String name = o.has("name") ? o.get("name").getAsString()
                            : p.getFileName().toString().replace(".json", "");
                    long saved = o.has("saved") ? o.get("saved").getAsLong()
                            : java.nio.file.Files.getLastModifiedTime(p).toMillis();
                    int enabled = o.has("enabled_modules") ? o.get("enabled_modules").getAsInt() : 0;
                    out.add(new Preset(name, p, saved, enabled));
                } catch (Exception ignored) {
                    SoulClient.LOGGER.warn("Skipping unreadable preset {}", p.getFileName());
                }
            }
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not list presets", e);
        }
        // Newest first; presets without a saved field sort by file modification time instead.
        out.sort(Comparator.comparingLong(Preset::saved).reversed());
        return out;
    }

    /** Saves the current client config under the given name. */
    public static boolean save(String rawName) {
        String name = clean(rawName);
        // A name made only of forbidden characters or spaces cleans to empty and is refused rather
        // than writing ".json".
        if (name.isEmpty()) return false;
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("saved", System.currentTimeMillis());
        int enabled = 0;
        for (com.cynevel.client.module.Module m : ModuleManager.all()) {
            // Hidden modules are left out of the count so the figure matches what the user can
            // see.
            if (m.isEnabled() && !m.hidden()) enabled++;
        }
        o.addProperty("enabled_modules", enabled);
        o.add("config", SoulConfig.snapshot());
        try {
            // Saving under an existing name replaces that file without asking.
            Files.writeString(dir().resolve(name + ".json"), SoulConfig.GSON.toJson(o));
            return true;
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not save preset {}", name, e);
            return false;
        }
    }

    /**
     * One-click looks that ship with the client. Each one just describes setting
     * values, and applying one is as reversible as any other load (it saves the
     * current setup first).
     */
    public record Builtin(String id, String name, String description, Runnable apply) {
    }

    public static List<Builtin> builtins() {
        return List.of(
                new Builtin("halloween", "Halloween",
                        "Pumpkin-orange accents, a purple night sky, hit colour and outlines. Bats included.",
                        () -> SoulConfig.apply(halloween())),
                new Builtin("default", "SOUL Default", "Every setting back to how SOUL ships: clean monochrome.",
                        Presets::resetAll));
    }

    /**
     * Applies a built-in preset after saving the current setup as the backup, so
     * trying it is as reversible as any other load.
     */
    public static void applyBuiltin(Builtin b) {
        // The backup is written before anything changes, so it holds the setup as it was just
        // before the click.
        save(BACKUP);
        // A builtin runs against the live state and only then is persisted to the main config
        // file.
        b.apply().run();
        SoulConfig.save();
    }

    public static boolean isBackup(Preset p) {
        return p.name().equals(BACKUP);
    }

    /** The Halloween look as a partial config: orange accents, purple sky, dark red tint. */
    private static JsonObject halloween() {
        // Colour constants are ARGB; the high byte is alpha, so 0xCC outlines and 0xB0 sky are
        // partly transparent.
        final int orange = 0xFFFF8A1F;
        final int deepOrange = 0xFFFF6A00;
        final int outlineOrange = 0xCCFF8A1F;
        final int purple = 0xB02A1240;
        final int wash = 0x99140818;
        final int moon = 0xFFB57CFF;

        JsonObject mods = new JsonObject();

        // A null enabled flag leaves that module's on/off state untouched and only changes its
        // settings.
        module(mods, "client", null, s -> s.addProperty("theme", "Halloween"));
        module(mods, "crosshair", null, s -> s.add("color", color(orange)));
        module(mods, "blockoutline", true, s -> s.add("color", color(outlineOrange)));
        module(mods, "hitcolor", true, s -> s.add("color", color(0x80FF6A00)));
        module(mods, "glint", true, s -> s.add("color", color(orange)));
        module(mods, "outline", null, s -> s.add("color", color(orange)));
        module(mods, "hitboxes", null, s -> s.add("player_color", color(orange)));
        module(mods, "endcrystal", null, s -> {
            s.add("core_color", color(orange));
            s.add("glass_color", color(moon));
        });
        module(mods, "environment", true, s -> {
            s.addProperty("time", "Custom");
            // Custom time value in game ticks.
            s.addProperty("custom_time", 18000);
            s.addProperty("sky_tint", true);
            s.add("sky_color", color(purple));
            s.addProperty("sunset_tint", true);
            s.add("sunset_color", color(deepOrange));
            s.addProperty("meteors", true);
            s.add("meteor_color", color(0xFFFFB066));
        });
        module(mods, "fog", true, s -> {
            s.addProperty("custom_color", true);
            s.add("color", color(0x90301040));
        });
        module(mods, "screentint", null, s -> {
            s.add("top", color(wash));
            s.add("bottom", color(0xB8200A06));
        });

        JsonObject root = new JsonObject();
        root.add("modules", mods);
        return root;
    }

    /**
     * Builds one entry of the partial config shape that SoulConfig.apply reads: enabled (optional)
     * plus a settings object.
     */
    private static void module(JsonObject mods, String id, Boolean enabled,
                               Consumer<JsonObject> settings) {
        JsonObject o = new JsonObject();
        JsonObject s = new JsonObject();
        if (enabled != null) o.addProperty("enabled", enabled);
        settings.accept(s);
        o.add("settings", s);
        mods.add(id, o);
    }

    /**
     * Fixed colour with chroma and theme switched off, so the exact ARGB value shows rather than a
     * cycling or theme colour.
     */
    private static JsonObject color(int argb) {
        JsonObject o = new JsonObject();
        o.addProperty("argb", argb);
        o.addProperty("chroma", false);
        o.addProperty("theme", false);
        return o;
    }

    /** Loads a preset after saving the current setup as the backup. */
    public static boolean load(Preset p) {
        // Loading the backup itself must not overwrite it first, or the previous setup would be
        // lost.
        if (!isBackup(p)) save(BACKUP);
        try {
            JsonObject o = SoulConfig.GSON.fromJson(Files.readString(p.file()), JsonObject.class);
            // A file with no config object passes null to apply, which does nothing, yet load
            // still reports success.
            SoulConfig.apply(o.getAsJsonObject("config"));
            SoulConfig.save();
            return true;
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not load preset {}", p.name(), e);
            return false;
        }
    }

    public static void delete(Preset p) {
        try {
            Files.deleteIfExists(p.file());
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not delete preset {}", p.name(), e);
        }
    }

    /** Everything back to SOUL's shipped defaults. */
    public static void resetAll() {
        for (com.cynevel.client.module.Module m : ModuleManager.all()) {
            // Resets every setting, including ones not written to disk, but leaves enabled states
            // and HUD positions alone.
            for (Setting<?> s : m.allSettings()) s.reset();
        }
        SoulConfig.save();
    }
}
