/*
 * Shrinks the integer width and height that method_68880 and method_68884 read from class_1041,
 * dividing each by the inventory scale before the method uses it.
 */
package com.cynevel.client.mixin.invscale;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.cynevel.client.module.modules.InventoryScaleModule;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_312.class)
public class InvScaleMouseHandlerMixin {

    /** Cursor coordinates are divided by the same GUI scale the inventory screen uses. */
    @ModifyExpressionValue(method = "method_68880(Lnet/minecraft/class_1041;D)D",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1041;method_4486()I"))
    private static int soul$scaledX(int width) {
        float scale = InventoryScaleModule.scale();
        // The cast truncates: width 1920 at scale 1.5 gives 1280, and 1921 also gives 1280; at
        // scale 1.0 the value is returned untouched.
        return scale == 1.0F ? width : (int) (width / scale);
    }

    @ModifyExpressionValue(method = "method_68884(Lnet/minecraft/class_1041;D)D",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1041;method_4502()I"))
    private static int soul$scaledY(int height) {
        float scale = InventoryScaleModule.scale();
        return scale == 1.0F ? height : (int) (height / scale);
    }
}
