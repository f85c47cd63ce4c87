// Stand-in for Minecraft's ScreenshotRecorder (class_318): only what the mod calls.
package net.minecraft;

public class class_318 {
    /**
     * Writes nothing and never calls the consumer, unlike the game.
     */
    public static void method_22690(java.io.File p0, String p1, class_276 p2, int p3, java.util.function.Consumer p4) { }
}
