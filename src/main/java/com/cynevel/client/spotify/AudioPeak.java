/*
 * Runs a helper PowerShell script as a child process and reads the numbers it prints, one per
 * line, on a daemon thread, keeping the latest as a level between 0 and 1. ensureRunning copies
 * the bundled script into the config media directory, starts it with this process's id and hands
 * the process to read, while stop destroys it. The reader thread writes the volatile level and
 * updatedAt fields that level() reads without locking. Launch attempts are throttled to one per 15
 * seconds.
 */
package com.cynevel.client.spotify;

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
 * Live audio level streamed from {@code audio_peak.ps1} (one number per
 * line, clamped to 1). Negative values are skipped, and {@link #level()}
 * reports unavailable when no fresh value arrived recently.
 */
public final class AudioPeak {
    /**
     * -1f means no reading, and both read and stop put it back here.
     */
    private volatile float level = -1f;
    private volatile long updatedAt;
    private Process process;
    private long restartAt;

    public static boolean supported() {
        return class_156.method_668() == class_156.class_158.field_1133;
    }

    /** Latest peak, or -1f if metering is unavailable right now. */
    public float level() {
        // Before any value arrives updatedAt is 0, so the difference is huge and -1f is returned;
        // with a last value at 10 000 ms and the clock at 10 700 ms, 700 is not below 600, so the
        // level reads as unavailable.
        return System.currentTimeMillis() - updatedAt < 600 ? level : -1f;
    }

    public synchronized void ensureRunning() {
        if (!supported()) return;
        if (process != null && process.isAlive()) return;
        if (System.currentTimeMillis() < restartAt) return;
        // The deadline is set before the attempt, so a failed launch also waits 15 seconds and
        // per-tick callers cannot spawn processes repeatedly.
        restartAt = System.currentTimeMillis() + 15_000;
        try {
            Path dir = SoulConfig.dir().resolve("media");
            Files.createDirectories(dir);
            Path script = dir.resolve("audio_peak.ps1");
            try (InputStream in = AudioPeak.class.getResourceAsStream(
                    "/assets/soul/scripts/audio_peak.ps1")) {
                if (in == null) throw new IllegalStateException("helper script missing");
                Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
            }
            process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                    "-ExecutionPolicy", "Bypass",
                    "-File", script.toString(),
                    "-ParentPid", String.valueOf(ProcessHandle.current().pid()))
                    .redirectErrorStream(true).start();
            // A local copy ties the reader to this exact process even if stop or a later restart
            // replaces the field.
            Process p = process;
            Thread reader = new Thread(() -> read(p), "SOUL audio level");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not start the audio level helper", e);
        }
    }

    private void read(Process p) {
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                try {
                    float v = Float.parseFloat(line.trim());
                    if (v < 0) continue; // "unavailable" — level() reports -1f via updatedAt
                    level = Math.min(1f, v);
                    updatedAt = System.currentTimeMillis();
                } catch (NumberFormatException ignored) {}
            }
        } catch (Exception ignored) {}
        // The stream has ended because the process exited or was destroyed, so the last level is
        // cleared rather than left frozen.
        level = -1f;
    }

    public synchronized void stop() {
        if (process != null) process.destroy();
        process = null;
        level = -1f;
    }
}
