// Stand-in for Minecraft's Component (class_2561): text with a style.
package net.minecraft;

public interface class_2561 extends class_5348, com.mojang.brigadier.Message {
    class_7417 method_10851();
    class_2583 method_10866();
    default class_5250 method_27661() { return new class_5250(method_10851(), getString(), method_10866()); }
    static class_5250 method_43470(String text) { return new class_5250(null, text, class_2583.EMPTY); }
    static class_5250 method_43473() { return method_43470(""); }
    /**
     * Its text is the key itself here; the game shows the translation.
     */
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key), key, class_2583.EMPTY); }
    static class_5250 method_74062(ObjectInfo info) { return method_43470("\uFFFC"); }

    // ObjectInfo: an object drawn inside a text (its intermediary name is not known here).
    interface ObjectInfo {
    }
}
