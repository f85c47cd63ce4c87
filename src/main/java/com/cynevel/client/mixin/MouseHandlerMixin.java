/*
 * Routes scrolling and mouse sensitivity through ZoomModule whenever ZoomModule.active() returns a
 * module, and leaves both untouched otherwise.
 */
package com.cynevel.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.cynevel.client.module.modules.ZoomModule;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ZoomModule hooks. While zoomed, the module may consume scrolling, and the
 * mouse sensitivity is scaled by the module's factor.
 */
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void soul$zoomScroll(long window, double horizontal, double scroll, CallbackInfo ci) {
        ZoomModule zoom = ZoomModule.active();
        // The scroll is dropped only when the module reports it handled it; the horizontal amount
        // is never passed on.
        if (zoom != null && zoom.onScroll(scroll)) {
            ci.cancel();
        }
    }

    @ModifyExpressionValue(method = "method_1606",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;", ordinal = 0))
    private Object soul$zoomSensitivity(Object sensitivity) {
        ZoomModule zoom = ZoomModule.active();
        // The first method_41753 result in method_1606 is unboxed as a double and multiplied: 0.5
        // with a factor of 0.25 becomes 0.125.
        return zoom == null ? sensitivity : ((double) sensitivity) * zoom.sensitivityFactor();
    }
}
