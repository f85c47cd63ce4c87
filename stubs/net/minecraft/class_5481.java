// Stand-in for Minecraft's FormattedCharSequence (class_5481): one laid-out line; the stand-in keeps its plain text.
package net.minecraft;

public interface class_5481 {
    String text();
}
