// Stand-in for Minecraft's SpriteIdentifier (class_4730): only what the mod calls.
package net.minecraft;

public class class_4730 {
    /**
     * Always null here; the game returns the sprite's texture id.
     */
    public class_2960 method_24144() { return null; }
}
