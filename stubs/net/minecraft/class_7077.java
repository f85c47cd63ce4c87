// Stand-in for Minecraft's PlainTextButton (class_7077): a clickable line of text.
package net.minecraft;

public class class_7077 extends class_4185 {
    public class_7077(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, class_327 font) {
        super(x, y, width, height, message, onPress);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        // Ignores the font passed in and never underlines on hover, unlike Minecraft.
        g.method_51439(class_310.method_1551().field_1772, method_25369(), method_46426(), method_46427(), 0xFFFFFFFF, true);
    }
}
