package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.CrosshairModule;
import com.cynevel.client.module.modules.OverlayTweaksModule;
import com.cynevel.client.module.modules.PotionEffectsModule;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the GUI overlay modules. {@link CrosshairModule} and {@link PotionEffectsModule}
 * can replace vanilla's crosshair / effects list, and {@link OverlayTweaksModule} can hide
 * vanilla's texture overlays and the vignette.
 */
@Mixin(class_329.class)
public abstract class GuiMixin {

    /** Vanilla's crosshair is skipped when {@link CrosshairModule} drew its own. */
    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void soul$crosshair(class_332 g, class_9779 delta, CallbackInfo ci) {
        // The cancel happens only when draw reports that it drew, so vanilla's crosshair is never
        // lost while the module draws nothing.
        if (CrosshairModule.draw(g)) ci.cancel();
    }

    /** Skips a texture overlay when {@link OverlayTweaksModule} hides its path. */
    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true)
    private void soul$textureOverlay(class_332 g, class_2960 texture, float alpha, CallbackInfo ci) {
        OverlayTweaksModule m = OverlayTweaksModule.active();
        // The decision uses only the texture path, without its namespace.
        if (m != null && m.hideOverlay(texture.method_12832())) ci.cancel();
    }

    /** Hides the vignette when {@link OverlayTweaksModule} asks for it. */
    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void soul$vignette(class_332 g, class_1297 entity, CallbackInfo ci) {
        OverlayTweaksModule m = OverlayTweaksModule.active();
        // With the module off, the vignette is always drawn.
        if (m != null && m.hideVignette()) ci.cancel();
    }

    /** Vanilla's effect list is skipped when {@link PotionEffectsModule} replaces it. */
    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
    private void soul$effects(class_332 g, class_9779 delta, CallbackInfo ci) {
        // Cancelling at HEAD skips vanilla's whole effect list.
        if (PotionEffectsModule.hidesVanilla()) ci.cancel();
    }
}
