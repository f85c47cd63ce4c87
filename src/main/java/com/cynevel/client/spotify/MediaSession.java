/*
 * Runs a bundled PowerShell helper that reports the current media session as JSON lines and turns
 * each line into an immutable State that callers poll through state(), available() and status().
 * ensureRunning copies the script into the config media directory and launches it with the art
 * directory, this process's id and a command file path, then a daemon thread parses its output.
 * Commands go the other way: send writes the action into that command file and falls back to
 * MediaKeys only if the write fails. Reader-written fields are volatile, and process and restartAt
 * are guarded by the synchronized methods.
 */
package com.cynevel.client.spotify;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.class_156;

/**
 * Reads the current Windows media session via the media_session.ps1
 * helper, which prints one JSON object per line. Transport commands go
 * back through a command file, with the media keys as fallback.
 */
public final class MediaSession {

    /**
     * positionNow adds elapsed milliseconds to pos, so pos and dur are expected in milliseconds
     * and updated as the wall-clock time pos was taken.
     */
    public record State(String title, String artist, String album,
            long pos, long dur, long updated, boolean playing, String art, String key) {
        /** Position extrapolated to now, capped at the duration. */
        public long positionNow() {
            if (!playing || updated <= 0) return pos;
            // With pos 30 000, updated 2 000 ms ago and dur 31 000, the result is min(31 000, 32
            // 000) = 31 000; the max(0, …) stops a future updated stamp from moving the position
            // backwards.
            return Math.min(dur, pos + Math.max(0, System.currentTimeMillis() - updated));
        }
    }

    private volatile State state;
    /**
     * Starts true so the initial "Starting…" status shows instead of an error; each good line sets
     * it back to true after a failed launch.
     */
    private volatile boolean available = true;
    private volatile String status = "Starting…";
    private Process process;
    private long restartAt;

    public static boolean supported() {
        return class_156.method_668() == class_156.class_158.field_1133;
    }

    public State state() { return state; }
    public boolean available() { return available; }
    public String status() { return status; }

    /** Start the helper if it isn't running (safe to call every tick). */
    public synchronized void ensureRunning() {
        if (!supported()) { available = false; return; }
        if (process != null && process.isAlive()) return;
        if (System.currentTimeMillis() < restartAt) return;
        // Set before the attempt, so a failing launch is retried at most once every 10 seconds.
        restartAt = System.currentTimeMillis() + 10_000;
        try {
            Path dir = SoulConfig.dir().resolve("media");
            Files.createDirectories(dir);
            Path script = dir.resolve("media_session.ps1");
            try (InputStream in = MediaSession.class.getResourceAsStream(
                    "/assets/soul/scripts/media_session.ps1")) {
                if (in == null) throw new IllegalStateException("helper script missing");
                Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
            }
            process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                    "-ExecutionPolicy", "Bypass",
                    "-File", script.toString(),
                    "-ArtDir", dir.toString(),
                    "-ParentPid", String.valueOf(ProcessHandle.current().pid()),
                    "-CmdFile", dir.resolve("command.txt").toString())
                    .redirectErrorStream(true).start();
            Process p = process;
            Thread reader = new Thread(() -> read(p), "SOUL media session");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            available = false;
            status = "Windows media info unavailable";
            SoulClient.LOGGER.warn("Could not start the media session helper", e);
        }
    }

    private void read(Process p) {
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                // Other output, including error text merged by redirectErrorStream, is skipped.
                if (!line.startsWith("{")) continue;
                try {
                    JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                    // A line missing "ok" or any numeric field throws and is dropped by the inner
                    // catch, keeping the previous state.
                    if (!o.get("ok").getAsBoolean()) {
                        state = null;
                        status = "no-session".equals(str(o, "reason"))
                                ? "Spotify isn't playing anything" : "Waiting for Spotify…";
                        continue;
                    }
                    available = true;
                    status = "Reading the Spotify app";
                    state = new State(str(o, "title"), str(o, "artist"), str(o, "album"),
                            o.get("pos").getAsLong(), o.get("dur").getAsLong(),
                            o.get("updated").getAsLong(), o.get("playing").getAsBoolean(),
                            str(o, "art"), str(o, "key"));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        // Reached when the helper exits or its stream fails; ensureRunning relaunches it once the
        // restart delay has passed.
        state = null;
    }

    private static String str(JsonObject o, String k) {
        // Missing or JSON-null fields become empty strings, so State text fields are never null.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** Transport command via the helper's IPC file, media keys as fallback. */
    public void send(String action) {
        try {
            // Same path passed to the helper as -CmdFile; writing replaces any earlier command
            // still in the file.
            Files.writeString(SoulConfig.dir().resolve("media").resolve("command.txt"), action);
        } catch (Exception e) {
            MediaKeys.send(action);
        }
    }

    public synchronized void stop() {
        if (process != null) process.destroy();
        process = null;
        state = null;
    }
}
