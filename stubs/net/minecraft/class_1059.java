// Stand-in for Minecraft's SpriteAtlasTexture (class_1059): only what the mod calls.
package net.minecraft;

public class class_1059 {
    /** The atlas manager (its intermediary name is not known here): atlases by id. */
    public static class AtlasManager {
        public class_1059 method_73025(class_2960 id) { return new class_1059(); }
    }

    /**
     * Null here; the game's atlas gives its missing sprite.
     */
    public class_1058 method_4608(class_2960 p0) { return null; }
}
