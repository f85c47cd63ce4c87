package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.ParticleLimiterModule;
import com.cynevel.client.module.modules.TotemTweaksModule;
import com.cynevel.client.world.MeteorParticle;

import java.util.Map;
import java.util.Queue;

import net.minecraft.class_11938;
import net.minecraft.class_1297;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_3999;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ParticleLimiterModule and TotemTweaksModule hooks into particle creation.
 *
 * The limiter filters the requested particle type in {@code method_3056}, and
 * counts live particles against the cap before one is added in
 * {@code method_3058}: particles still waiting in {@code field_3836} plus
 * everything already alive in the grouped collections.
 *
 * Totem tweaks scale the totem-of-undying burst on the entity overload of
 * {@code method_3051} and re-issue it with the scaled count.
 */
@Mixin(class_702.class)
public abstract class ParticleEngineMixin {

    @Shadow @Final private Map<class_3999, class_11938<?>> field_3830;
    @Shadow @Final private Queue<class_703> field_3836;
    @Shadow public abstract void method_3051(class_1297 entity, class_2394 options, int amount);

    /**
     * Per-engine flag, true only while the scaled re-call below is running.
     */
    @Unique
    private boolean soul$reentry;

    @Inject(method = "method_3056", at = @At("HEAD"), cancellable = true)
    private void soul$filterType(class_2394 options, double x, double y, double z,
                                 double dx, double dy, double dz,
                                 CallbackInfoReturnable<class_703> cir) {
        ParticleLimiterModule limiter = ParticleLimiterModule.active();
        if (limiter != null && !limiter.allowType(options)) {
            // Returning null creates no particle of that type.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "method_3058", at = @At("HEAD"), cancellable = true)
    private void soul$limit(class_703 particle, CallbackInfo ci) {
        ParticleLimiterModule limiter = ParticleLimiterModule.active();
        // Meteor particles are exempt from the limit.
        if (limiter == null || particle instanceof MeteorParticle) {
            return;
        }
        // The count covers queued particles plus live ones in every group; the particle being
        // added is not included.
        int count = field_3836.size();
        for (class_11938<?> group : field_3830.values()) {
            count += group.method_74289();
        }
        if (!limiter.allowAdd(count)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3051(Lnet/minecraft/class_1297;Lnet/minecraft/class_2394;I)V",
            at = @At("HEAD"), cancellable = true)
    private void soul$totemParticles(class_1297 entity, class_2394 options, int lifetime, CallbackInfo ci) {
        // Only the totem particle type is scaled; the reentry flag lets the
        // scaled call below pass through untouched.
        if (soul$reentry || options.method_10295() != class_2398.field_11220) {
            return;
        }
        TotemTweaksModule totem = TotemTweaksModule.active();
        // A factor of exactly 1 leaves the vanilla call alone.
        if (totem == null || totem.particleFactor() == 1.0F) {
            return;
        }
        ci.cancel();
        // Example: 30 with factor 0.5 gives 15. When rounding reaches 0 (1 * 0.4), the burst is
        // dropped because the original call is already cancelled.
        int scaled = Math.round(lifetime * totem.particleFactor());
        if (scaled <= 0) {
            return;
        }
        // The finally block clears the flag even if the call throws, so later bursts are still
        // scaled.
        soul$reentry = true;
        try {
            method_3051(entity, options, scaled);
        } finally {
            soul$reentry = false;
        }
    }
}
