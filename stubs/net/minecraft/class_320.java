// Stand-in for Minecraft's User (class_320): the signed-in player's name.
package net.minecraft;

public class class_320 {
    private final String name;

    public class_320(String name) { this.name = name; }

    /**
     * The soul.player property overrides the name; the game returns it unchanged.
     */
    public String method_1676() { return System.getProperty("soul.player", name); }
}
