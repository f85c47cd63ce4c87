// Stand-in for Minecraft's Screen (class_437): its widgets, init at the window size, and the default input handling
// (clicks reach the widget under the mouse, Escape closes the screen).
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    /** The screen's widgets, in the order they were added; Fabric's Screens.getButtons hands out this list. */
    public final List<class_339> buttons = new ArrayList<>();
    protected final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(minecraft, width, height): lays the screen out afresh. */
    public final void method_25423(class_310 minecraft, int width, int height) {
        field_22787 = minecraft;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() { }

    protected <T extends class_339> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        for (class_339 b : List.copyOf(buttons)) b.method_25394(g, mouseX, mouseY, delta);
    }

    public void method_47413(class_332 g, int mouseX, int mouseY, float delta) { method_25394(g, mouseX, mouseY, delta); }
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { }
    public void method_57734(class_332 g) { }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 b : List.copyOf(buttons)) if (b.method_25402(click, doubled)) return true;
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        for (class_339 b : buttons) if (b.method_25403(click, dx, dy)) return true;
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Escape closes even when method_25421 gives false; the game checks it first, and also
        // moves focus on Tab.
        if (key.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() { field_22787.method_1507(null); }
    public boolean method_25421() { return true; }
    public void method_29638(List<Path> paths) { }
}
