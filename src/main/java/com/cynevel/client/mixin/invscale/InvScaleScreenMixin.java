package com.cynevel.client.mixin.invscale;

import com.cynevel.client.module.modules.InventoryScaleModule;

import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Right after a screen's width and height are set on init and resize, they are
 * divided by the inventory scale (rounded up) so the layout fits the scaled
 * rendering.
 */
@Mixin(class_437.class)
public class InvScaleScreenMixin {

    /**
     * Screen width, overwritten after init and resize when a scale applies.
     */
    @Shadow
    public int field_22789;
    @Shadow
    public int field_22790;

    /**
     * Runs after the height is stored, so both fields hold vanilla values before they are
     * overwritten.
     */
    @Inject(method = "method_25423(II)V", at = @At(value = "FIELD",
            target = "Lnet/minecraft/class_437;field_22790:I", shift = At.Shift.AFTER))
    private void soul$init(int width, int height, CallbackInfo ci) {
        soul$apply(width, height);
    }

    @Inject(method = "method_25410(II)V", at = @At(value = "FIELD",
            target = "Lnet/minecraft/class_437;field_22790:I", shift = At.Shift.AFTER))
    private void soul$resize(int width, int height, CallbackInfo ci) {
        soul$apply(width, height);
    }

    @Unique
    private void soul$apply(int w, int h) {
        float scale = InventoryScaleModule.scale();
        if (scale == 1.0F) return;
        // Ceil instead of truncation, so width 1001 at scale 2 gives 501 and the scaled layout
        // covers the full screen.
        field_22789 = (int) Math.ceil(w / (double) scale);
        field_22790 = (int) Math.ceil(h / (double) scale);
    }
}
