package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EnvironmentModule;

import net.minecraft.class_1937;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives {@link EnvironmentModule}'s weather overrides on {@code method_8430} (rain)
 * and {@code method_8478} (thunder). Gated to the client level so the integrated server
 * is untouched. A negative override leaves vanilla's strength unchanged.
 */
@Mixin(class_1937.class)
public abstract class LevelMixin {

    @Inject(method = "method_8430", at = @At("RETURN"), cancellable = true)
    private void soul$rain(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Any level that is not this class, including the integrated server's, keeps vanilla's
        // value.
        if (!((Object) this instanceof class_638)) return;
        EnvironmentModule m = EnvironmentModule.active();
        // A negative value means no override, and 0 is a valid override that forces clear weather.
        if (m != null && m.rain() >= 0f) cir.setReturnValue(m.rain());
    }

    @Inject(method = "method_8478", at = @At("RETURN"), cancellable = true)
    private void soul$thunder(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (!((Object) this instanceof class_638)) return;
        EnvironmentModule m = EnvironmentModule.active();
        // This follows the same negative-means-unset rule as rain.
        if (m != null && m.thunder() >= 0f) cir.setReturnValue(m.thunder());
    }
}
