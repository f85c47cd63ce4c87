// Stand-in for Minecraft's Style (class_2583): colour, bold and font of a text.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, false, null);
    public final Integer color;
    public final boolean bold;
    public final class_11719 font;

    private class_2583(Integer color, boolean bold, class_11719 font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    /**
     * Null becomes false here; the game keeps it unset, inheriting the parent's bold.
     */
    public class_2583 method_10982(Boolean bold) { return new class_2583(color, bold != null && bold, font); }
    public class_2583 method_27703(class_5251 color) { return new class_2583(color == null ? null : color.rgb, bold, font); }
    public class_2583 method_27704(class_11719 font) { return new class_2583(color, bold, font); }
    public class_2583 method_36139(int rgb) { return new class_2583(rgb, bold, font); }
    public class_2583 method_75861() { return this; }
}
