// Stand-in for Minecraft's AbstractWidget (class_339): a widget's bounds, label and click handling.
package net.minecraft;

public abstract class class_339 implements class_364, class_8021, class_4068 {
    public boolean field_22763 = true;                           // active
    public boolean field_22764 = true;                           // visible
    private int x, y, width, height;
    private class_2561 message;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(g, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float delta);
    protected abstract void method_47399(class_6382 narration);

    public void method_25348(class_11909 click, boolean doubled) { }
    protected void method_25349(class_11909 click, double dx, double dy) { }
    public void method_25354(class_1144 sounds) { sounds.method_4873(class_1109.method_4757(class_3417.field_15015.comp_349(), 1.0F, 1.0F)); }

    private boolean over(class_11909 click) {
        return field_22763 && field_22764 && click.comp_4798() >= x && click.comp_4799() >= y
                && click.comp_4798() < x + width && click.comp_4799() < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any mouse button counts here, unlike AbstractWidget, which by default takes only the
        // left button.
        if (!over(click)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(click, doubled);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        method_25349(click, dx, dy);
        return false;
    }

    public void method_25355(class_2561 message) { this.message = message; }
    public void method_25358(int width) { this.width = width; }
    public boolean method_25367() { return hovered; }
    public class_2561 method_25369() { return message; }
    public float method_75798() { return 1.0F; }
    @Override public int method_25364() { return height; }
    @Override public int method_25368() { return width; }
    @Override public void method_46421(int x) { this.x = x; }
    @Override public int method_46426() { return x; }
    @Override public int method_46427() { return y; }
}
