// Stand-in for Minecraft's ScreenRectangle (class_8030): a rectangle in GUI units.
package net.minecraft;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record class_8030(int x, int y, int width, int height) {
    /** The overlap of both rectangles, or null when they don't overlap. */
    public class_8030 method_49701(class_8030 other) {
        int x1 = Math.max(x, other.x), y1 = Math.max(y, other.y);
        int x2 = Math.min(x + width, other.x + other.width), y2 = Math.min(y + height, other.y + other.height);
        return x2 <= x1 || y2 <= y1 ? null : new class_8030(x1, y1, x2 - x1, y2 - y1);
    }

    /** The bounds of this rectangle after {@code m}. */
    public class_8030 method_71523(Matrix3x2fc m) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = m.transformPosition(x + (i % 2) * width, y + (i / 2) * height, new Vector2f());
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
        return new class_8030((int) Math.floor(minX), (int) Math.floor(minY),
                (int) Math.ceil(maxX - minX), (int) Math.ceil(maxY - minY));
    }
}
