package com.cynevel.client.cosmetic;

import com.cynevel.client.module.modules.CosmeticsModule;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;

/**
 * Puts the local player's chosen cosmetics in the world: wings behind the
 * shoulders and the hat/halo on the head. Everyone else gets the vanilla
 * model; only the local player and the preview player are drawn with them.
 */
public class CosmeticLayer extends class_3887<class_10055, class_591> {
    /** The entity id used by the preview player. */
    public static final int PREVIEW_ID = -2147483641;

    public CosmeticLayer(class_3883<class_10055, class_591> parent) {
        super(parent);
    }

    /** This state is us (or the preview player). */
    public static boolean isSelf(class_10055 state) {
        class_310 mc = class_310.method_1551();
        return state.field_53528 == PREVIEW_ID
                || (mc.field_1724 != null && state.field_53528 == mc.field_1724.method_5628());
    }

    @Override
    public void method_4199(class_4587 poseStack, class_11659 buffers, int packedLight,
                            class_10055 state, float limbAngle, float limbDistance) {
        // Skips states flagged by these two fields, so such players get no cosmetics.
        if (state.field_53333 || state.field_53542) return;
        if (!isSelf(state)) return;
        CosmeticsModule cm = CosmeticsModule.get();
        if (cm == null) return;

        // Seconds wrapped to one hour, keeping the float time small enough to stay precise.
        float t = (System.nanoTime() % 3_600_000_000_000L) / 1_000_000_000f;
        class_591 model = method_17165();

        // Wings follow the body and react to movement.
        String wing = cm.wings.get();
        if (!wing.equals("None")) {
            // Motion is capped at 1; either the first field over 70 or the second value alone can
            // saturate it.
            float motion = Math.min(1f, state.field_53537 / 70f + state.method_64259());
            poseStack.method_22903();
            // Moves the pose to the body part so the wings follow it; push and pop keep the
            // transform from leaking to later layers.
            model.field_3391.method_22703(poseStack);
            CosmeticModels.wings(poseStack, buffers, packedLight, wing, t, motion);
            poseStack.method_22909();
        }

        CosmeticModels.Halo halo = CosmeticModels.halo(cm.halo.get());
        String hat = cm.hat.get();
        if (halo != null || !hat.equals("None")) {
            poseStack.method_22903();
            // The halo is drawn after the hat and is given the hat name, so it can be placed
            // relative to it.
            model.field_3398.method_22703(poseStack); // the head, yaw and pitch together
            if (!hat.equals("None")) CosmeticModels.hat(poseStack, buffers, packedLight, hat);
            if (halo != null) CosmeticModels.halo(poseStack, buffers, halo, t, hat);
            poseStack.method_22909();
        }
    }
}
