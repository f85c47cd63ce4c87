// Stand-in for Minecraft's Font (class_327): measures text at 6 units a character and 9 a line, and wraps it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public int width(String s) { return s.codePointCount(0, s.length()) * CHAR_WIDTH; }

    public int method_27525(class_5348 text) { return width(text.getString()); }

    /** Splits {@code text} into lines at most {@code maxWidth} wide, breaking at spaces where it can. */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (width(next) <= maxWidth || line.isEmpty()) {
                    line = next;
                } else {
                    String done = line;
                    lines.add(() -> done);
                    line = word;
                }
                // Long words are cut by character count, not by glyph width as in the game.
                while (width(line) > maxWidth && line.length() > 1) {
                    int fit = Math.max(1, maxWidth / CHAR_WIDTH);
                    String head = line.substring(0, fit);
                    lines.add(() -> head);
                    line = line.substring(fit);
                }
            }
            String last = line;
            lines.add(() -> last);
        }
        return lines;
    }
}
