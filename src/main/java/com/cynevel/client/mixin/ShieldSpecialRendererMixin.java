/*
 * Wraps the method_73494 submit call inside method_65707 so ShieldModule can change its tint
 * colour and render type. Every other argument is passed on as received. With the module inactive,
 * or not applying to the display context, the call goes through unchanged.
 */
package com.cynevel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.cynevel.client.module.modules.ShieldModule;

import net.minecraft.class_10509;
import net.minecraft.class_1058;
import net.minecraft.class_1088;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_630;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * ShieldModule hook: substitutes the tint colour of the shield's submit call
 * and, when that tint is not fully opaque, switches to a render type that
 * supports alpha.
 */
@Mixin(class_10509.class)
public abstract class ShieldSpecialRendererMixin {

    @WrapOperation(method = "method_65707(Lnet/minecraft/class_9323;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IIZI)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11659;method_73494"
                            + "(Lnet/minecraft/class_630;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;II"
                            + "Lnet/minecraft/class_1058;ZZI"
                            + "Lnet/minecraft/class_11683$class_11792;I)V"))
    private void soul$tint(class_11659 submits, class_630 plate, class_4587 poseStack,
                           class_1921 renderType, int light, int overlay, class_1058 sprite,
                           boolean enchanted, boolean glint, int tintColor,
                           class_11683.class_11792 crumbling, int outlineColor,
                           Operation<Void> original,
                           @Local(argsOnly = true) class_811 displayContext) {
        // displayContext comes from method_65707's own arguments via @Local, since the wrapped
        // call does not receive it.
        ShieldModule shield = ShieldModule.active();
        if (shield != null && shield.appliesTo(displayContext)) {
            tintColor = shield.tint(displayContext);
            // The top byte of the tint is tested: 0x80FFFFFF gives 0x80, which is below 0xFF, so
            // the render type is swapped; 0xFFFFFFFF keeps the original.
            if ((tintColor >>> 24 & 0xFF) < 0xFF) {
                renderType = class_12249.method_76000(class_1088.field_21558.method_24144());
            }
        }
        // Exactly one original call is made on every path, with whichever tint and render type
        // were chosen above.
        original.call(submits, plate, poseStack, renderType, light, overlay, sprite,
                enchanted, glint, tintColor, crumbling, outlineColor);
    }
}
