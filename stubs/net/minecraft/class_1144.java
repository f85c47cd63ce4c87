// Stand-in for Minecraft's SoundManager (class_1144): prints each sound it is asked to play.
package net.minecraft;

public class class_1144 {
    public static boolean quiet;

    public void method_4873(class_1113 sound) {
        if (!quiet && sound instanceof class_1109 s) System.out.println("[sound] " + s.sound().id() + " pitch " + s.pitch());
    }
}
