package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.HitColorModule;

import net.minecraft.class_1043;
import net.minecraft.class_4608;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the overlay texture to HitColorModule as soon as it is created and
 * reapplies the module's colours to it.
 */
@Mixin(class_4608.class)
public abstract class OverlayTextureMixin {

    @Shadow @Final
    private class_1043 field_21013;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void soul$capture(CallbackInfo ci) {
        // At TAIL the field is assigned, and reapply pushes the module's current colours onto this
        // newly created texture.
        HitColorModule.setOverlay(field_21013);
        HitColorModule.reapply();
    }
}
