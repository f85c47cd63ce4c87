package com.cynevel.client.util;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/// Native file-open dialog through LWJGL's TinyFD, run on its own thread.
public final class FilePicker {
    private FilePicker() {}

    private static volatile boolean open;

    /// Filters are patterns like "*.zip", shown under `description`.
    /// The picked path is handed over on the client thread.
    public static void open(String title, String description, String[] patterns,
                            Consumer<Path> onPicked) {
        // Only one dialog can be open at a time. A call made while one is open is dropped, not
        // queued.
        if (open) return;
        open = true;
        Thread t = new Thread(() -> {
            String result;
            // The filter strings live on the MemoryStack until this block ends, which is after the
            // dialog returns.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(patterns.length);
                for (String p : patterns) filters.put(stack.UTF8(p));
                filters.flip();
                result = TinyFileDialogs.tinyfd_openFileDialog(
                    title, null, filters, description, false);
            } finally { open = false; }
            // A cancelled dialog yields null, and onPicked is not called.
            if (result != null) {
                Path path = Path.of(result);
                class_310.method_1551().execute(() -> onPicked.accept(path));
            }
        }, "SOUL file picker");
        t.setDaemon(true);
        t.start();
    }
}
