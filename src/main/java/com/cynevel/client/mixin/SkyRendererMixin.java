/*
 * Hooks two methods of class_9975 with no shared state. When method_74926 returns, the state
 * object it filled goes to the active EnvironmentModule's applySky. Before method_62307 runs,
 * CustomSky.render receives the sun angle.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EnvironmentModule;
import com.cynevel.client.texture.CustomSky;

import net.minecraft.class_12076;
import net.minecraft.class_12131;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9975.class)
public abstract class SkyRendererMixin {

    @Inject(method = "method_74926", at = @At("TAIL"))
    private void soul$sky(class_638 level, float partialTick, class_4184 camera,
                          class_12076 state, CallbackInfo ci) {
        // A null result from active() skips the call, leaving the state as the target method
        // produced it.
        EnvironmentModule env = EnvironmentModule.active();
        if (env != null) env.applySky(state);
    }

    /**
     * Runs at HEAD and never cancels, so the original method still runs after CustomSky.render.
     */
    @Inject(method = "method_62307", at = @At("HEAD"))
    private void soul$customSky(class_4587 pose, float sunAngle, float moonAngle, float starAngle,
                                class_12131 phase, float rainBrightness, float starBrightness, CallbackInfo ci) {
        CustomSky.render(sunAngle);
    }
}
