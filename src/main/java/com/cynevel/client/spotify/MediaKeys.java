/*
 * Sends a media transport key press by running a one-line PowerShell command that passes a
 * virtual-key code to WScript.Shell SendKeys. Calls queue on one daemon thread, so send returns at
 * once and presses run in order; when supported() is false, send does nothing.
 */
package com.cynevel.client.spotify;

import com.cynevel.client.SoulClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_156;

/**
 * Plays / pauses / skips through the Windows media keys, sent via
 * PowerShell on a background thread so callers never wait for it.
 */
public final class MediaKeys {
    private MediaKeys() {}

    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SOUL media keys");
        t.setDaemon(true);
        return t;
    });

    public static boolean supported() {
        return class_156.method_668() == class_156.class_158.field_1133;
    }

    public static void send(String action) {
        if (!supported()) return;
        // Any action other than "next" or "previous", including misspellings, maps to play/pause.
        int vk = switch (action) {
            case "next" -> 176;       // VK_MEDIA_NEXT_TRACK
            case "previous" -> 177;   // VK_MEDIA_PREV_TRACK
            default -> 179;           // VK_MEDIA_PLAY_PAUSE
        };
        EXEC.execute(() -> {
            try {
                // waitFor keeps the single worker busy until this press finishes, so queued
                // presses never overlap.
                new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
                        "-Command", "(New-Object -ComObject WScript.Shell).SendKeys(["
                        + "char]" + vk + ")").redirectErrorStream(true).start().waitFor();
            } catch (Exception e) {
                SoulClient.LOGGER.debug("Media key failed", e);
            }
        });
    }
}
