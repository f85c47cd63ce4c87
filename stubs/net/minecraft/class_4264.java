// Stand-in for Minecraft's AbstractButton (class_4264): draws its background and centred label; a click presses it.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click, boolean doubled) { method_25306(); }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        method_75794(g);
        class_327 font = class_310.method_1551().field_1772;
        // Centres the label even when it is wider than the button, where AbstractButton scrolls a
        // label that does not fit.
        g.method_51439(font, method_25369(), method_46426() + (method_25368() - font.method_27525(method_25369())) / 2,
                method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    /** The button's background sprite. */
    protected void method_75794(class_332 g) {
        g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0xFF404040);
    }

    @Override
    protected void method_47399(class_6382 narration) { }
}
