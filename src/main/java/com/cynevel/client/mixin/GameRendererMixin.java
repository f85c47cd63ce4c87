package com.cynevel.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.cynevel.client.module.modules.MotionBlurModule;
import com.cynevel.client.module.modules.OverlayTweaksModule;
import com.cynevel.client.module.modules.ZoomModule;
import com.cynevel.client.world.CameraInfo;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives {@link ZoomModule} on the camera FOV, {@link MotionBlurModule} after the world
 * pass, and {@link OverlayTweaksModule}'s hurt tilt.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * Applies the zoom to the camera FOV. Injected at {@code RETURN} so the zoom lands on
     * the final value. {@code useFovSetting=false} callers bypass it entirely.
     *
     * <p>Also publishes the final FOV to {@link CameraInfo}.
     */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void soul$fov(class_4184 camera, float partialTick, boolean useFovSetting,
                          CallbackInfoReturnable<Float> cir) {
        // Calls with useFovSetting set to false also skip publishing to CameraInfo.
        if (!useFovSetting) return;
        float fov = cir.getReturnValueF();
        ZoomModule zoom = ZoomModule.active();
        if (zoom != null) {
            fov = zoom.apply(fov);
            cir.setReturnValue(fov);
        }
        // The value is published even with zoom off, so CameraInfo always holds the FOV that was
        // returned last.
        CameraInfo.setFov(fov);
    }

    /** Motion-blur pass, run right after the world is rendered ({@code method_3188}). */
    @Inject(method = "method_3192", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V",
            shift = At.Shift.AFTER))
    private void soul$motionBlur(class_9779 deltaTracker, boolean renderLevel, CallbackInfo ci) {
        // Runs every frame; whether blur is active is decided inside afterWorld.
        MotionBlurModule.afterWorld();
    }

    /**
     * Scales the hurt-tilt strength option read in {@code method_3198} by
     * {@link OverlayTweaksModule}'s factor. Disabled → strength untouched.
     */
    @ModifyExpressionValue(method = "method_3198",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object soul$hurtTilt(Object strength) {
        OverlayTweaksModule m = OverlayTweaksModule.active();
        // The option value is boxed as Object, so it is cast to Double. A factor of 0.5 turns a
        // strength of 1.0 into 0.5.
        return m == null ? strength : ((Double) strength).doubleValue() * m.hurtTilt();
    }
}
