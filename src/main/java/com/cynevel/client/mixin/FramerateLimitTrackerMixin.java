package com.cynevel.client.mixin;

import com.cynevel.client.gui.SoulScreens;
import com.cynevel.client.module.modules.DynamicFpsModule;

import net.minecraft.class_310;
import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Drives {@link DynamicFpsModule} on the frame-rate limit vanilla derives. While a Soul
 * screen is open and vanilla throttles for reason {@code field_55847}, the configured limit
 * is used instead of the throttled one.
 */
@Mixin(class_9919.class)
public abstract class FramerateLimitTrackerMixin {

    /**
     * This is the configured limit that replaces the throttled value.
     */
    @Shadow private int field_52732;
    @Shadow @Final private class_310 field_52731;

    @Shadow public abstract class_9919.class_10601 method_66514();

    @Inject(method = "method_61937", at = @At("RETURN"), cancellable = true)
    private void soul$dynamicFps(CallbackInfoReturnable<Integer> cir) {
        // Only Soul screens get the configured limit back; other screens keep vanilla's throttle.
        int limit = cir.getReturnValueI();
        // Only this one throttle reason is undone, and only while the current screen is a Soul
        // screen.
        if (method_66514() == class_9919.class_10601.field_55847
                && SoulScreens.isSoul(field_52731.field_1755)) {
            limit = field_52732;
        }
        // The dynamic-FPS adjustment applies in every case, including when no override happened.
        limit = DynamicFpsModule.adjust(limit);
        // The return value is only replaced when it actually changed.
        if (limit != cir.getReturnValueI()) cir.setReturnValue(limit);
    }
}
