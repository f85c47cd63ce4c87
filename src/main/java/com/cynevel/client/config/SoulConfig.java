package com.cynevel.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynevel.client.SoulClient;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Tiny JSON persistence: module on/off + HUD positions + settings (for supported setting types).
 * Pure Gson, no config framework.
 */
public final class SoulConfig {
    private SoulConfig() {}

    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Current config format version; older files are migrated on load. */
    private static final int VERSION = 3;

    /** Defaults that changed between versions: re-assert them once. */
    private static void migrate(int from) {
        for (com.cynevel.client.module.Module m : ModuleManager.all()) {
            // Each step re-asserts a default once for files older than the version that changed
            // it; version 1 files get both steps.
            if (from < 2 && m instanceof HudModule h) h.border.set(false);
            if (from < 3 && m.id.equals("motionblur") && m.settingById("only_moving") instanceof Setting.Bool b)
                b.set(false);
        }
        // Saving right away stamps the current version so the migration does not repeat on the
        // next start.
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("soul.json");
    }

    /** Directory SOUL keeps its other per-user data in (presets alongside the config). */
    public static Path dir() {
        // Separate from soul.json's location: the config file lives directly in the config folder,
        // this data in a soul subfolder.
        Path d = FabricLoader.getInstance().getConfigDir().resolve("soul");
        try {
            Files.createDirectories(d);
        } catch (Exception ignored) {
        }
        return d;
    }

    public static void load() {
        Path f = file();
        if (!Files.exists(f)) {
            // With no file there is nothing to apply; defaults stay and HUDs are laid out on the
            // first frame.
            ModuleManager.arrangeOnFirstFrame = true; // first run: arrange the HUDs on the first frame
            return;
        }
        try (Reader r = Files.newBufferedReader(f)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            apply(root);
            // Files without a version field are treated as version 1.
            int from = root != null && root.has("version") ? root.get("version").getAsInt() : 1;
            // Migration runs after apply so its re-asserted defaults override what the old file
            // held.
            if (root != null && from < VERSION) migrate(from);
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not read SOUL config, using defaults", e);
        }
    }

    public static void save() {
        // The whole file is rewritten each time from the live state.
        try (Writer w = Files.newBufferedWriter(file())) {
            GSON.toJson(snapshot(), w);
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not save SOUL config", e);
        }
    }

    /** The whole client configuration as one JSON object (what a preset stores). */
    public static JsonObject snapshot() {
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);

        JsonObject mods = new JsonObject();
        for (com.cynevel.client.module.Module m : ModuleManager.all()) {
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.isEnabled());
            if (m instanceof HudModule h) {
                o.addProperty("x", h.x);
                o.addProperty("y", h.y);
                // Placed HUDs also store their screen anchor.
                if (h.placed()) {
                    JsonArray anchor = new JsonArray();
                    for (int v : h.anchorData()) anchor.add(v);
                    o.add("anchor", anchor);
                }
            }
            JsonObject settings = new JsonObject();
            for (Setting<?> s : m.allSettings()) {
                // Non-persistent settings are neither written nor read back, so they always start
                // at their defaults.
                if (s.persistent()) settings.add(s.id, s.toJson());
            }
            o.add("settings", settings);
            mods.add(m.id, o);
        }
        root.add("modules", mods);
        return root;
    }

    /** Applies a configuration object (full snapshot or partial) onto the live state. */
    public static void apply(JsonObject root) {
        // A partial object is allowed: modules or fields that are absent are left exactly as they
        // are.
        if (root == null) return;
        JsonObject mods = root.getAsJsonObject("modules");
        if (mods == null) return;

        for (com.cynevel.client.module.Module m : ModuleManager.all()) {
            // Entries for ids with no matching module are ignored.
            JsonObject o = mods.getAsJsonObject(m.id);
            if (o == null) continue;

            if (o.has("enabled")) {
                m.setEnabled(o.get("enabled").getAsBoolean());
                // Skip the toggle animation so the change lands instantly.
                m.toggleAnim = m.isEnabled() ? 1f : 0f;
            }
            if (m instanceof HudModule h) {
                if (o.has("x")) h.x = o.get("x").getAsInt();
                if (o.has("y")) h.y = o.get("y").getAsInt();
                // An anchor is only applied when it has exactly four values; other shapes fall
                // through to the plain-position branch.
                if (o.has("anchor") && o.get("anchor").isJsonArray()
                        && o.getAsJsonArray("anchor").size() == 4) {
                    JsonArray an = o.getAsJsonArray("anchor");
                    h.setAnchorData(an.get(0).getAsInt(), an.get(1).getAsInt(),
                            an.get(2).getAsInt(), an.get(3).getAsInt());
                } else if (o.has("x") || o.has("y")) {
                    // A plain position without an anchor: drop any stale anchor.
                    h.clearAnchor();
                }
            }
            JsonObject settings = o.getAsJsonObject("settings");
            if (settings == null) continue;
            for (Setting<?> s : m.allSettings()) {
                JsonElement e = settings.get(s.id);
                if (e != null && s.persistent()) {
                    // A bad value for one setting is logged and skipped so the remaining settings
                    // still load.
                    try { s.fromJson(e); } catch (Exception ex) {
                        SoulClient.LOGGER.warn("Ignoring bad value for {}.{}", m.id, s.id);
                    }
                }
            }
        }
    }
}
