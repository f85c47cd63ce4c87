/*
 * Restyles the end crystal while EndCrystalModule.active() returns a module, and leaves vanilla
 * untouched when it returns null. The constructor hook builds two extra class_9946 copies of the
 * crystal layer. The state hook can clear the base flag. The render hooks pair a pose push and
 * scale at HEAD with a pop at RETURN, and soul$scaled links the two. The wrapped model call draws
 * the core copy and then the shell copy instead of vanilla's model.
 */
package com.cynevel.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.cynevel.client.module.modules.EndCrystalModule;

import net.minecraft.class_10014;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1511;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_892;
import net.minecraft.class_9946;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives {@link EndCrystalModule} on the end-crystal model: hide the base, scale
 * the whole thing, and retint/translucify the shell and core. All no-ops when the module
 * is off.
 */
@Mixin(class_892.class)
public abstract class EndCrystalRendererMixin {

    /**
     * Used only when translucent() is on, to build the replacement render type through
     * class_12249.method_76000.
     */
    @Unique private static final class_2960 SOUL$TEXTURE =
            class_2960.method_60656("textures/entity/end_crystal/end_crystal.png");

    /**
     * Null until the constructor hook runs; soul$tint checks this field to fall back to the
     * original call.
     */
    @Unique private class_9946 soul$shell;
    @Unique private class_9946 soul$core;
    /**
     * Set at HEAD and read at RETURN of the same render call, so a pop happens only after a
     * matching push.
     */
    @Unique private boolean soul$scaled;

    /** Two extra copies baked from the same layer: a shell without its base part, and a core with some parts skipped. */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void soul$models(class_5617.class_5618 context, CallbackInfo ci) {
        soul$shell = new class_9946(context.method_32167(class_5602.field_27563));
        // Clearing field_3665 on field_52902 is what leaves the shell without its base part.
        soul$shell.field_52902.field_3665 = false;
        soul$core = new class_9946(context.method_32167(class_5602.field_27563));
        // The core sets field_38456 to true on field_52900, field_52901 and field_52899, so only
        // its other parts draw.
        soul$core.field_52900.field_38456 = true;
        soul$core.field_52901.field_38456 = true;
        soul$core.field_52899.field_38456 = true;
    }

    /** Hide the base plate when the module turns it off. */
    @Inject(method = "method_62417(Lnet/minecraft/class_1511;Lnet/minecraft/class_10014;F)V", at = @At("TAIL"))
    private void soul$base(class_1511 crystal, class_10014 state, float partialTick, CallbackInfo ci) {
        EndCrystalModule m = EndCrystalModule.active();
        if (m != null && !m.showBase()) {
            // This runs at TAIL, after vanilla has filled the state, so the false value is the one
            // the render pass reads.
            state.field_53311 = false;
        }
    }

    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"))
    private void soul$scaleStart(class_10014 state, class_4587 pose,
                                 class_11659 collector, class_12075 camera, CallbackInfo ci) {
        EndCrystalModule m = EndCrystalModule.active();
        // The scale applies only when the size is not exactly 1.0f; for example a size of 1.5
        // pushes the pose and scales it by 1.5 on all three axes.
        soul$scaled = m != null && m.size() != 1.0f;
        if (!soul$scaled) return;
        pose.method_22903();
        pose.method_22905(m.size(), m.size(), m.size());
    }

    @Inject(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("RETURN"))
    private void soul$scaleEnd(class_10014 state, class_4587 pose,
                               class_11659 collector, class_12075 camera, CallbackInfo ci) {
        // Pop only when HEAD pushed, which keeps the pose stack balanced. Then reset the flag so a
        // stale true cannot cause an extra pop.
        if (soul$scaled) pose.method_22909();
        soul$scaled = false;
    }

    /** Draw the recolored / translucent / optionally full-bright copies in place of the original model. */
    @WrapOperation(method = "method_3908(Lnet/minecraft/class_10014;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11659;"
                    + "method_73489(Lnet/minecraft/class_3879;Ljava/lang/Object;"
                    + "Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;"
                    + "IIILnet/minecraft/class_11683$class_11792;)V"))
    private void soul$tint(class_11659 collector, class_3879<?> model, Object state, class_4587 pose,
                           class_1921 type, int light, int overlay, int outline,
                           class_11683.class_11792 crumbling, Operation<Void> original) {
        EndCrystalModule m = EndCrystalModule.active();
        // The original draw runs unchanged when the module is off, the models are not built yet,
        // or the state is not a class_10014.
        if (m == null || soul$shell == null || !(state instanceof class_10014 s)) {
            original.call(collector, model, state, pose, type, light, overlay, outline, crumbling);
            return;
        }
        // With translucent off, vanilla's render type is kept for both copies.
        class_1921 rt = m.translucent() ? class_12249.method_76000(SOUL$TEXTURE) : type;
        // Inner core first, glass shell last.
        collector.method_73490(soul$core, s, pose, rt, m.glowCore() ? 15728880 : light, overlay,
                m.coreTint(), null, outline, crumbling);
        // The shell always gets the vanilla light value; only the core takes the fixed glow value
        // when glowCore() is on. Because original is never called on this path, the vanilla model
        // is not drawn.
        collector.method_73490(soul$shell, s, pose, rt, light, overlay, m.glassTint(), null,
                outline, crumbling);
    }
}
