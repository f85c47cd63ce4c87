// Stand-in for Minecraft's Player (class_1657): a player with a profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_11890 {
    private final GameProfile profile;

    public class_1657(class_1937 level, String name, double x, double y, double z) {
        super(level, name, x, y, z);
        profile = new GameProfile(method_5667(), name);
    }

    /**
     * Always 1 here, so attacks always count as fully charged; the game's value varies after each
     * swing.
     */
    public float method_7261(float partialTick) { return 1.0F; }
    public GameProfile method_7334() { return profile; }
    /**
     * A new empty manager each call, not the player's.
     */
    public class_1796 method_7357() { return new class_1796(); }
}
