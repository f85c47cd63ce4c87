// Stand-in for Minecraft's KeyMapping (class_304): a named key with its held state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Every key mapping of the game, the options' own and those the mod registers. */
    public static final List<class_304> ALL = new ArrayList<>();

    public final String name;
    public class_3675.class_306 bound;
    private boolean down;
    private int clicks;

    public class_304(String name, class_3675.class_307 type, int key, class_11900 category) {
        this.name = name;
        this.bound = type.method_1447(key);
        ALL.add(this);
    }

    public boolean method_1417(class_11908 event) {
        return bound.method_1442() == class_3675.class_307.field_1668 && event.comp_4795() == bound.method_1444();
    }
    public boolean method_1434() { return down; }
    /** getTranslatedKeyMessage: the bound key's name, e.g. "W". */
    public class_2561 method_16007() { return bound.method_27445(); }
    public boolean method_1436() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
    public void method_23481(boolean down) { this.down = down; }

    /** releaseAll: every mapping up, its queued presses dropped. */
    public static void releaseAll() {
        for (class_304 k : ALL) {
            k.clicks = 0;
            k.down = false;
        }
    }

    /** A physical press or release of this mapping's key, as the game's input handler feeds it. */
    public void press(boolean pressed) {
        if (pressed && !down) clicks++;
        down = pressed;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
