/*
 * Wraps part of method_3192 in a scaled GuiGraphics pose. A hook at the second read of field_1755
 * pushes the matrix and scales it. A hook just after the fourth read pops it again. soul$pushed
 * carries the first hook's decision to the second, so a pop happens only after a matching push.
 */
package com.cynevel.client.mixin.invscale;

import com.llamalad7.mixinextras.sugar.Local;
import com.cynevel.client.module.modules.InventoryScaleModule;

import net.minecraft.class_332;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales the pose of the GuiGraphics around the current screen's rendering by
 * the inventory scale and pops it again afterwards.
 */
@Mixin(class_757.class)
public class InvScaleGameRendererMixin {

    /**
     * Written on every call of soul$scaleScreen; without it the second hook could pop a matrix
     * that was never pushed and unbalance the pose stack.
     */
    @Unique
    private boolean soul$pushed;

    @Inject(method = "method_3192", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lnet/minecraft/class_310;field_1755:Lnet/minecraft/class_437;", ordinal = 1))
    private void soul$scaleScreen(class_9779 deltaTracker, boolean renderLevel, CallbackInfo ci,
                                  @Local class_332 guiGraphics) {
        float scale = InventoryScaleModule.scale();
        // At scale 1.0 nothing is pushed and the flag stays false, so soul$unscaleScreen returns
        // early.
        soul$pushed = scale != 1.0F;
        if (!soul$pushed) return;

        guiGraphics.method_51448().pushMatrix();
        guiGraphics.method_51448().scale(scale, scale);
    }

    @Inject(method = "method_3192", at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lnet/minecraft/class_310;field_1755:Lnet/minecraft/class_437;",
            shift = At.Shift.AFTER, ordinal = 3))
    private void soul$unscaleScreen(class_9779 deltaTracker, boolean renderLevel, CallbackInfo ci,
                                    @Local class_332 guiGraphics) {
        if (!soul$pushed) return;
        guiGraphics.method_51448().popMatrix();
        // Cleared so a later frame cannot pop without first pushing again.
        soul$pushed = false;
    }
}
