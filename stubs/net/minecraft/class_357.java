// Stand-in for Minecraft's SliderWidget (class_357): only what the mod calls.
package net.minecraft;

public abstract class class_357 extends class_339 {
    public class_357(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }
}
