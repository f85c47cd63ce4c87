// Stand-in for Minecraft's GuiRenderState (class_11246): what a GuiGraphics submits its elements to.
// It renders nothing: each custom element is handed to the graphics that records the frame.
package net.minecraft;

public class class_11246 {
    private final Runnable onElement;

    public class_11246(Runnable onElement) {
        this.onElement = onElement;
    }

    /** submitGuiElement: a custom element (the mod's triangles) for this frame. */
    public void method_70919(class_11244 element) { onElement.run(); }
}
