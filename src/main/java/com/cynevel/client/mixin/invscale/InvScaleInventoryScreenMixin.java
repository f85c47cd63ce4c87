/*
 * Lets method_2389 draw the player model through method_2486 only while
 * InventoryScaleModule.hidePlayerModel() is false; otherwise nothing is drawn in its place.
 */
package com.cynevel.client.mixin.invscale;

import com.cynevel.client.module.modules.InventoryScaleModule;

import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Skips drawing the player model in the inventory while the module hides it.
 */
@Mixin(class_490.class)
public class InvScaleInventoryScreenMixin {

    /**
     * Every argument is passed through unchanged, so with hiding off the result equals the
     * original call.
     */
    @Redirect(method = "method_2389", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_490;method_2486(Lnet/minecraft/class_332;IIIIIFFFLnet/minecraft/class_1309;)V"))
    private void soul$playerModel(class_332 guiGraphics, int x1, int y1, int x2, int y2, int scale,
                                  float yOffset, float mouseX, float mouseY, class_1309 entity) {
        if (!InventoryScaleModule.hidePlayerModel()) {
            class_490.method_2486(guiGraphics, x1, y1, x2, y2, scale, yOffset, mouseX, mouseY, entity);
        }
    }
}
