// Stand-in for Minecraft's GuiGraphics (class_332): renders nothing, but records what is drawn (each text with its
// position and colour after the pose and scissor, and the fills) so the host can print what a screen or the HUD shows.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** A text drawn at (x, y) in GUI units. */
    public record Drawn(int x, int y, int color, String text) { }

    public final List<Drawn> texts = new ArrayList<>();
    public int fills, images;
    public final class_8214 field_44659 = new class_8214();
    public final class_11246 field_59826 = new class_11246(() -> images++);
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width, height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * These image calls draw nothing and only add to images, where GuiGraphics renders the
     * texture.
     */
    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int texW, int texH, int color) { images++; }
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int uw, int vh, int texW, int texH, int color) { images++; }
    public void method_52707(RenderPipeline pipeline, class_2960 sprite, int x, int y, int w, int h, int color) { images++; }
    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) { fills++; }
    public void method_44379(int x1, int y1, int x2, int y2) {
        field_44659.push(new class_8030(x1, y1, x2 - x1, y2 - y1).method_71523(pose));
    }
    public void method_44380() { field_44659.pop(); }
    public int method_51421() { return width; }
    public int method_51443() { return height; }
    public void method_51427(class_1799 stack, int x, int y) { images++; }
    public void method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) { text(line.text(), x, y, color); }
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) { text(text.getString(), x, y, color); }
    public Matrix3x2fStack method_51448() { return pose; }
    public void method_70856(class_10017 state, float scale, org.joml.Vector3f translation, org.joml.Quaternionf rotation,
            org.joml.Quaternionf cameraRotation, int x1, int y1, int x2, int y2) { images++; }
    public void method_71048() { }

    private void text(String s, int x, int y, int color) {
        if (s.isEmpty() || (color >>> 24) < 4) return;               // fully transparent text is not seen
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(at.x), py = Math.round(at.y);
        class_8030 clip = field_44659.method_70863();
        // Drops the whole text when its transformed start point lies outside the scissor area (one
        // unit of slack on top and left), whereas GuiGraphics clips the drawn glyphs to the area
        // pixel by pixel.
        if (clip != null && (px < clip.x() - 1 || py < clip.y() - 1 || px >= clip.x() + clip.width() || py >= clip.y() + clip.height())) return;
        texts.add(new Drawn(px, py, color, s));
    }

    public static class class_8214 {
        private final Deque<class_8030> stack = new ArrayDeque<>();

        void push(class_8030 area) {
            class_8030 top = stack.peek();
            stack.push(top == null ? area : java.util.Objects.requireNonNullElse(top.method_49701(area), new class_8030(0, 0, 0, 0)));
        }
        void pop() { stack.pop(); }
        public class_8030 method_70863() { return stack.peek(); }
    }
}
