// Stand-in for Minecraft's Direction (class_2350): the horizontal directions by name.
package net.minecraft;

/**
 * Horizontal only; the game adds up and down.
 */
public enum class_2350 {
    field_11043("north"), field_11034("east"), field_11035("south"), field_11039("west");

    private final String name;

    class_2350(String name) { this.name = name; }

    public String method_10151() { return name; }

    static class_2350 ofYaw(float yaw) {
        int i = Math.floorMod(Math.round(yaw / 90F), 4);
        return new class_2350[] {field_11035, field_11039, field_11043, field_11034}[i];
    }
}
