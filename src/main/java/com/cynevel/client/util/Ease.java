package com.cynevel.client.util;

/**
 * Easing curves and a frame-rate independent approach for UI animation. Every
 * curve clamps its input to [0, 1], so callers may pass raw time ratios.
 */
public final class Ease {
    private Ease() {}

    /**
     * Moves {@code current} towards {@code target} exponentially: the same
     * fraction of the remaining distance per second whatever the frame rate.
     * Snaps once it is close enough to see no difference.
     */
    public static float approach(float current, float target, float speed, float dt) {
        // The fraction of the gap closed this frame is 1 - e^(-speed*dt). At speed 10 and dt 0.016
        // about 15% closes, and two frames of 0.008 close the same total.
        float next = current + (target - current) * (1 - (float) Math.exp(-speed * dt));
        // Without the snap, the exponential step would only ever approach target and never equal
        // it.
        return Math.abs(target - next) < 1e-3f ? target : next;
    }

    public static float outCubic(float t) {
        float u = 1 - clamp01(t);
        return 1 - u * u * u;
    }

    public static float inOutCubic(float t) {
        t = clamp01(t);
        // Both halves give 0.5 at t = 0.5, so the curve has no jump there.
        if (t < 0.5f) return 4 * t * t * t;
        float u = -2 * t + 2;
        return 1 - u * u * u / 2;
    }

    /** Ease out with a slight overshoot past 1 before settling. */
    public static float outBack(float t) {
        t = clamp01(t) - 1;
        float c = 1.70158f;
        return 1 + (c + 1) * t * t * t + c * t * t;
    }

    /** Progress through the window that starts at {@code start} and lasts {@code length}. */
    public static float window(float t, float start, float length) {
        return clamp01((t - start) / length);
    }

    public static float clamp01(float v) {
        return Math.max(0, Math.min(1, v));
    }
}
