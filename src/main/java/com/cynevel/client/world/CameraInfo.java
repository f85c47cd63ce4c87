package com.cynevel.client.world;

/** Holds the current camera field of view. */
public final class CameraInfo {
    private CameraInfo() {
    }

    /**
     * Volatile so a value written by one thread is seen by readers on another.
     */
    private static volatile float fov = 70f;

    public static float fov() {
        return fov;
    }

    public static void setFov(float value) {
        fov = value;
    }
}
