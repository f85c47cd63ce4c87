package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EnvironmentModule;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_638.class_5271.class)
public abstract class ClientLevelDataMixin {
    /**
     * Lets the Environment module override the day time the client reads. The server's own
     * time is left alone.
     */
    @Inject(method = "method_217", at = @At("RETURN"), cancellable = true)
    private void soul$time(CallbackInfoReturnable<Long> cir) {
        // With no module active the vanilla day time is returned as is.
        var module = EnvironmentModule.active();
        if (module == null) {
            return;
        }
        long time = module.dayTime(cir.getReturnValueJ());
        // The return value is replaced only if the module changed the time.
        if (time != cir.getReturnValueJ()) {
            cir.setReturnValue(time);
        }
    }
}
