package com.cynevel.client.gui;

import com.cynevel.client.util.Ease;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

/**
 * Non-blocking notifications. Each toast slides in from the right, shows a
 * status dot, title and body, then slides away after a few seconds. Toasts
 * stack, newest on top.
 */
public final class Toasts {

    private Toasts() {
    }

    private static final float LIFE = 2.6f;

    private record Toast(String title, String body, boolean positive, long start) {
    }

    private static final List<Toast> TOASTS = new ArrayList<>();

    /** Enqueues a toast. */
    public static void show(String title, String body, boolean positive) {
        // Replace a still-alive toast with the same title rather than stacking copies.
        TOASTS.removeIf(t -> t.title.equals(title));
        // Start time is in nanoseconds and only differences are used, so the clock's origin does
        // not matter.
        TOASTS.add(new Toast(title, body, positive, System.nanoTime()));
        // Caps the stack at four; the oldest entry sits at index 0 and is dropped first.
        if (TOASTS.size() > 4) TOASTS.remove(0);
    }

    public static void render(class_332 g) {
        long now = System.nanoTime();
        // Expired toasts are pruned on every frame, so nothing is removed unless render keeps
        // being called.
        TOASTS.removeIf(t -> (now - t.start) / 1e9f > LIFE);

        int margin = 8, gap = 5, y = 6;
        for (int i = TOASTS.size() - 1; i >= 0; i--) { // newest on top
            Toast t = TOASTS.get(i);
            float age = (now - t.start) / 1e9f;
            float in = Ease.outCubic(age / 0.25f);
            // Fades out over the final 0.35 s of the 2.6 s life, starting at 2.25 s.
            float out = 1f - Ease.inOutCubic(Ease.window(age, LIFE - 0.35f, 0.35f));
            // The weaker of slide-in and fade-out wins, so a toast is never more visible than
            // either phase allows.
            float a = Math.min(in, out);

            int w = Math.max(Text.widthBold(t.title), Text.width(t.body)) + 40;
            int h = 30;
            float x = g.method_51421() - margin - w * Ease.outCubic(a); // slide in from right

            Render.roundRect(g, x, y, x + w, y + h, 8, Render.alpha(0xD90C0C10, a));
            Render.roundRectStroke(g, x, y, x + w, y + h, 8, 0.75f, Render.alpha(0x40FFFFFF, a));
            int dot = t.positive ? Render.ACCENT : 0xFF6A6A72;
            Render.circle(g, x + 15, y + h / 2f, 6f, Render.alpha(Render.alpha(dot, 0.18f), a));
            Render.circle(g, x + 15, y + h / 2f, 2.6f, Render.alpha(dot, a));
            Text.drawBold(g, t.title, Math.round(x + 28), y + 6, Render.alpha(Render.TEXT, a));
            Text.draw(g, t.body, Math.round(x + 28), y + 17, Render.alpha(Render.TEXT_DIM, a));
            // Each toast pushes the next one down by its visible fraction, so the stack closes up
            // smoothly as a toast fades.
            y += Math.round((h + gap) * a);
        }
    }
}
