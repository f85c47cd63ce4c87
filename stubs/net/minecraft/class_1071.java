// Stand-in for Minecraft's PlayerSkinProvider (class_1071): only what the mod calls.
package net.minecraft;

public class class_1071 {
    /** createLookup: the profile's skin as it loads; the game's default (Steve) skin until then, which is
     *  all the stand-in ever has. */
    public java.util.function.Supplier<class_8685> method_73544(com.mojang.authlib.GameProfile p0, boolean p1) {
        class_8685 steve = new class_8685(new class_12079.class_10726(class_2960.method_60656("entity/player/wide/steve"),
                class_2960.method_60656("textures/entity/player/wide/steve.png")), null, null, null, false);
        return () -> steve;
    }
}
