// Stand-in for Minecraft's AtlasSprite text object (class_11723): a sprite shown inside a text.
package net.minecraft;

public record class_11723(class_2960 atlas, class_2960 sprite) implements class_2561.ObjectInfo {
}
