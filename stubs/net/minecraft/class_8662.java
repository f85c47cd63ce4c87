// Stand-in for Minecraft's SpriteIconButton (class_8662): a small button showing an icon.
package net.minecraft;

public class class_8662 extends class_4185 {
    public class_8662(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress);
    }
}
