// Stand-in for Blaze3D's TextureUtil: image clean-up helpers (no-ops here; also a mixin target).
package com.mojang.blaze3d.platform;

import net.minecraft.class_1011;

public class TextureUtil {
    public static void solidify(class_1011 image) {
    }

    public static void fillEmptyAreasWithDarkColor(class_1011 image) {
    }
}
