package com.cynevel.client.module;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;

/** Counts left/right mouse clicks over the trailing second. */
public final class CpsTracker {
    private CpsTracker() {}

    /**
     * Click timestamps, oldest first; after update() the size is the count from the last 1000 ms.
     */
    private static final Deque<Long> LEFT = new ArrayDeque<>();
    private static final Deque<Long> RIGHT = new ArrayDeque<>();
    private static boolean wasLeft, wasRight;
    /** Last millisecond sampled; further calls within the same millisecond are skipped. */
    private static long lastUpdate;

    /** Sample the mouse buttons and drop clicks older than one second. */
    public static void update() {
        long now = System.currentTimeMillis();
        // Sampling more than once in the same millisecond is skipped.
        if (now == lastUpdate) return;
        lastUpdate = now;
        class_310 mc = class_310.method_1551();
        boolean left = mc.field_1690.field_1886.method_1434();
        boolean right = mc.field_1690.field_1904.method_1434();
        // A click counts only on the press edge, so holding a button adds one entry, not one per
        // sample.
        if (left && !wasLeft) LEFT.addLast(now);
        if (right && !wasRight) RIGHT.addLast(now);
        wasLeft = left;
        wasRight = right;
        while (!LEFT.isEmpty() && now - LEFT.peekFirst() > 1000) LEFT.pollFirst();
        while (!RIGHT.isEmpty() && now - RIGHT.peekFirst() > 1000) RIGHT.pollFirst();
    }

    public static int left() { return LEFT.size(); }

    public static int right() { return RIGHT.size(); }
}
