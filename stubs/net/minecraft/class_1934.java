// Stand-in for Minecraft's GameMode (class_1934): only what the mod calls.
package net.minecraft;

public enum class_1934 {
    /**
     * One mode only here; the game has four.
     */
    field_9219;
}
