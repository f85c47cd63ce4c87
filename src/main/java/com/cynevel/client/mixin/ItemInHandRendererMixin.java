/*
 * Scales and lowers items drawn by method_3233 in first-person contexts, using TotemTweaksModule's
 * hand scale and ShieldModule's size and lower values. The HEAD hook pushes the pose only when the
 * result differs from scale 1 and offset 0. The RETURN hook pops only when soul$scaled shows that
 * a push happened.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.ShieldModule;
import com.cynevel.client.module.modules.TotemTweaksModule;

import net.minecraft.class_11659;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives {@link ShieldModule} and {@link TotemTweaksModule} with a scale push/pop around
 * {@code method_3233}, for first-person display contexts only. Pushed only when the live
 * size/lower differ from 1/0, so it costs nothing at defaults.
 */
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

    @Unique private boolean soul$scaled;

    @Inject(method = "method_3233", at = @At("HEAD"))
    private void soul$scaleStart(class_1309 entity, class_1799 stack, class_811 display,
                                 class_4587 pose, class_11659 collector, int light,
                                 CallbackInfo ci) {
        // Reset first, so any early return below leaves RETURN with nothing to pop.
        soul$scaled = false;
        if (!display.method_29998()) return;
        float s = 1f, down = 0f;
        TotemTweaksModule totem = TotemTweaksModule.active();
        if (totem != null) s = totem.handScale(stack);
        ShieldModule shield = ShieldModule.active();
        // For a field_8255 stack, the shield values replace any totem scale computed above.
        if (shield != null && stack.method_31574(class_1802.field_8255)) {
            s = shield.size();
            down = shield.lower();
        }
        if (s == 1f && down == 0f) return; // no-op at the vanilla/default state
        pose.method_22903();
        // The translate comes before the scale, so the offset is in unscaled units; for example,
        // size 0.8 with lower 0.2 moves down 0.2 and then scales by 0.8.
        pose.method_46416(0f, -down, 0f); // lower the item
        pose.method_22905(s, s, s);      // uniform scale
        soul$scaled = true;
    }

    @Inject(method = "method_3233", at = @At("RETURN"))
    private void soul$scaleEnd(class_1309 entity, class_1799 stack, class_811 display,
                               class_4587 pose, class_11659 collector, int light,
                               CallbackInfo ci) {
        if (soul$scaled) {
            // Pops the push made at HEAD, then clears the flag for the next call.
            pose.method_22909();
            soul$scaled = false;
        }
    }
}
