/*
 * Rewrites two float locals in method_62083 as they are stored. The first is multiplied by the
 * module's spin(). The second is divided by 16, passed through bob, then multiplied by 16 again.
 * With no active module, both pass through unchanged.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EndCrystalModule;

import net.minecraft.class_9946;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Scales the end crystal's spin and bob through the End Crystal module.
 */
@Mixin(class_9946.class)
public abstract class EndCrystalModelMixin {
    @ModifyVariable(method = "method_62083(Lnet/minecraft/class_10014;)V",
            at = @At("STORE"), ordinal = 0)
    private float soul$spin(float angle) {
        var module = EndCrystalModule.active();
        return module == null ? angle : angle * module.spin();
    }

    @ModifyVariable(method = "method_62083(Lnet/minecraft/class_10014;)V",
            at = @At("STORE"), ordinal = 1)
    private float soul$bounce(float bob) {
        var module = EndCrystalModule.active();
        return module == null ? bob : module.bob(bob / 16f) * 16f;
    }
}
