/*
 * Lets TotemTweaksModule and OverlayTweaksModule take over parts of the screen-effect renderer.
 * TotemTweaksModule is told of each item activation and, while active, draws the activation
 * animation itself. OverlayTweaksModule hides, lowers or changes the opacity of the fire overlay.
 * Each hook reads the module's active() value on every call and leaves vanilla behaviour in place
 * when it is null.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.OverlayTweaksModule;
import com.cynevel.client.module.modules.TotemTweaksModule;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public abstract class ScreenEffectRendererMixin {

    @Shadow @Final private class_310 field_59970;

    /** Tells TotemTweaksModule which item was activated. */
    @Inject(method = "method_70938", at = @At("TAIL"))
    private void soul$onActivation(class_1799 stack, class_5819 random, CallbackInfo ci) {
        TotemTweaksModule totem = TotemTweaksModule.active();
        if (totem != null) totem.onActivation(stack);
    }

    /**
     * Replaces the item activation animation while TotemTweaksModule is active:
     * the module applies its own transform and supplies the item to draw.
     */
    @Inject(method = "method_70939", at = @At("HEAD"), cancellable = true)
    private void soul$popAnimation(class_4587 poseStack, float partialTicks, class_11659 submits, CallbackInfo ci) {
        TotemTweaksModule totem = TotemTweaksModule.active();
        if (totem == null) return;
        // From here vanilla's animation is skipped even when the module supplies no item.
        ci.cancel();

        // This push is matched by the pop at the end on every path, so the module's transform
        // stays local to this draw.
        poseStack.method_22903();
        class_1799 item = totem.transform(poseStack);
        // Nothing is drawn when transform returns null or when field_1687, which is passed to
        // method_65598, is null.
        if (item != null && field_59970.field_1687 != null) {
            field_59970.field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
            class_10444 state = new class_10444();
            field_59970.method_65386().method_65598(
                    state, item,
                    class_811.field_4319,
                    field_59970.field_1687, null, 0);
            state.method_65604(poseStack, submits, 15728880, class_4608.field_21444,
                    0);
        }

        poseStack.method_22909();
    }

    /** Fire overlay: skipped when nearly transparent, otherwise lowered by
        the module's offset. */
    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
    private static void soul$fireStart(class_4587 poseStack, class_4597 buffers, class_1058 sprite, CallbackInfo ci) {
        OverlayTweaksModule overlay = OverlayTweaksModule.active();
        if (overlay == null) return;
        // At opacity 0.01 or less the overlay is skipped and no pose is pushed; soul$fireEnd
        // repeats the same test so it pops only what was pushed.
        if (overlay.fireOpacity() <= 0.01F) { ci.cancel(); return; }
        poseStack.method_22903();
        // Moves the overlay down along y by the module's fireLowering.
        poseStack.method_46416(0.0F, -overlay.fireLowering(), 0.0F);
    }

    @Inject(method = "method_23070", at = @At("RETURN"))
    private static void soul$fireEnd(class_4587 poseStack, class_4597 buffers, class_1058 sprite, CallbackInfo ci) {
        OverlayTweaksModule overlay = OverlayTweaksModule.active();
        if (overlay != null && overlay.fireOpacity() > 0.01F) poseStack.method_22909();
    }

    /**
     * Every 0.9F literal in method_23070 is replaced with the module's fireOpacity, and kept as is
     * while the module is inactive.
     */
    @ModifyConstant(method = "method_23070", constant = @Constant(floatValue = 0.9F))
    private static float soul$fireOpacity(float original) {
        OverlayTweaksModule overlay = OverlayTweaksModule.active();
        return overlay == null ? original : overlay.fireOpacity();
    }
}
