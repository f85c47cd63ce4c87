// Stand-in for Minecraft's MutableComponent (class_5250): plain text plus its style; appends join the text.
package net.minecraft;

import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 contents;
    private String text;
    private class_2583 style;

    class_5250(class_7417 contents, String text, class_2583 style) {
        this.contents = contents;
        this.text = text;
        this.style = style;
    }

    /**
     * Only the plain text is joined here, unlike Minecraft, which keeps the appended component and
     * its style as a sibling.
     */
    public class_5250 method_10852(class_2561 other) { text += other.getString(); return this; }
    public class_5250 method_27693(String more) { text += more; return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> change) { style = change.apply(style); return this; }
    @Override public class_7417 method_10851() { return contents; }
    @Override public class_2583 method_10866() { return style; }
    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
