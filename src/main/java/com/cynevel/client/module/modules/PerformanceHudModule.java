/*
 * Keeps a ring buffer of the last 120 frame durations, recording one sample per draw call, and
 * turns it into a panel showing the FPS read through class_310, a low-FPS figure taken from the
 * buffer, heap usage and a bar graph of recent frames. Because every draw both records and lays
 * out, a sample is the gap between consecutive draws. Width grows freely but shrinks only when the
 * new width falls more than 20 px below the last one, so the panel does not jitter as digit widths
 * change.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.util.Arrays;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** FPS with 1% lows, a frame-time graph, and used/max memory. */
public class PerformanceHudModule extends HudModule {
    private static final int SAMPLES = 120;
    /**
     * Ring buffer in milliseconds; head is the next slot to overwrite, so the oldest sample sits
     * at head and unfilled slots stay 0.
     */
    private final float[] frameMs = new float[SAMPLES];
    private int head;
    /**
     * Starts at construction, so the first sample spans construction to the first draw.
     */
    private long last = System.nanoTime();
    private final Setting.Bool graph = setting(new Setting.Bool("graph", "Frame-time graph", true));
    private final Setting.Bool lows = setting(new Setting.Bool("lows", "1% low FPS", true));
    private final Setting.Bool memory = setting(new Setting.Bool("memory", "Memory", true));
    private int widest;

    public PerformanceHudModule() {
        super("perfhud", "Performance Monitor", "FPS, 1% lows and memory usage.",
                Category.PERFORMANCE, false, 4, 330);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        long now = System.nanoTime();
        // Nanoseconds to milliseconds: a 16,666,667 ns gap records 16.67 ms.
        frameMs[head] = (now - last) / 1_000_000f;
        head = (head + 1) % SAMPLES;
        last = now;

        int fps = class_310.method_1551().method_47599();
        // 1% low: the second-slowest frame of the last SAMPLES frames
        float worst = 0f;
        // Sorting a copy keeps the ring order the graph relies on.
        float[] sorted = frameMs.clone();
        Arrays.sort(sorted);
        worst = sorted[SAMPLES - 2];
        // The second-slowest value stays 0 until two samples are nonzero, so the plain FPS is
        // shown then; 25 ms gives round(1000 / 25) = 40.
        int low = worst > 0 ? Math.round(1000f / worst) : fps;

        Runtime rt = Runtime.getRuntime();
        // Shifting by 20 divides bytes by 1,048,576, truncating to whole MB.
        long used = (rt.totalMemory() - rt.freeMemory()) >> 20;
        long maxMem = rt.maxMemory() >> 20;

        String fpsText = fps + " FPS";
        String lowText = "1% " + low;
        String memText = used + " / " + maxMem + " MB";
        // Never narrower than 112; each 7 is a side margin and 10 separates the FPS from the low
        // figure.
        int w = Math.max(112, 7 + Text.widthBold(fpsText)
                + (lows.on() ? 10 + Text.width(lowText) : 0) + 7);
        if (memory.on()) w = Math.max(w, 7 + Text.width(memText) + 8 + 30 + 7);
        if (w > widest - 20) w = Math.max(w, widest);
        widest = w;

        int h = 8 + 12;
        if (memory.on()) h += 11;
        if (graph.on()) h += 26;
        width = w; height = h + 2;

        panel(g, 0, 0, width, height, 6);
        int y = 6;
        Text.drawBold(g, fpsText, 7, y, textColor.color(), shadow.on());
        if (lows.on())
            Text.draw(g, lowText, w - 7 - Text.width(lowText), y, Render.TEXT_DIM, shadow.on());
        y += 12;

        if (memory.on()) {
            Text.draw(g, memText, 7, y, Render.TEXT_DIM, shadow.on());
            // Math.max(1, ...) avoids division by zero when the max heap rounds below 1 MB; the
            // bar turns red above 85%.
            float f = Math.min(1f, (float) used / Math.max(1, maxMem));
            int bx = w - 37;
            g.method_25294(bx, y + 3, w - 7, y + 5, 0x30FFFFFF);
            g.method_25294(bx, y + 3, bx + Math.round(30 * f), y + 5,
                    f > 0.85f ? 0xFFFF5A6A : accentColor.color());
            y += 11;
        }

        if (graph.on()) {
            int gx = 7, gw = w - 14, gh = 22, gy = y + 1;
            g.method_25294(gx, gy, gx + gw, gy + gh, 0x18FFFFFF);
            float scaleMs = 50f; // 20 FPS == top; shorter bars are faster
            for (int i = 0; i < gw; i++) {
                // One column per pixel, oldest on the left: column 0 reads head - gw, wrapped by
                // floorMod, and the last column reads head - 1, the newest sample.
                int idx = Math.floorMod(head - gw + i, SAMPLES);
                float ms = frameMs[idx];
                // 50 ms fills the height, clamped to 1..gh: 25 ms gives round(0.5 × 22) = 11 px.
                int bh = Math.max(1, Math.min(gh, Math.round(ms / scaleMs * gh)));
                int c = ms > 33 ? 0xFFFF5A6A : ms > 16.7f ? 0xFFFFC857 : accentColor.color();
                g.method_25294(gx + i, gy + gh - bh, gx + i + 1, gy + gh, Render.alpha(c, 0.85f));
            }
            // 16.7 ms maps to round(0.334 × 22) = 7 px above the bottom.
            int line = gy + gh - Math.round(16.7f / scaleMs * gh);
            g.method_25294(gx, line, gx + gw, line + 1, 0x30FFFFFF); // 60 FPS line
        }
    }
}
