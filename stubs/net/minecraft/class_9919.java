// Stand-in for Minecraft's InactivityFpsLimiter (class_9919): only what the mod calls.
package net.minecraft;

public class class_9919 {
    public static enum class_10601 {
        field_55847;
    }
}
