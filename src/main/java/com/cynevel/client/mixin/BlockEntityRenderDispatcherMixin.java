/*
 * Runs at the head of method_74348 and forces a null return, skipping the block entity, when
 * either of two active modules rejects it. The distance module sees method_1025 between the block
 * position's method_46558 point and field_63069. The culling module then gets the same position
 * split into x, y, z. If neither module is active, or both accept, the method runs as normal.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EntityCullingModule;
import com.cynevel.client.module.modules.EntityDistanceModule;

import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips block entities that are too far away (Entity Distance) or hidden (Entity Culling)
 * before their render state is extracted.
 */
@Mixin(class_824.class)
public abstract class BlockEntityRenderDispatcherMixin {
    /**
     * Reference point read by both checks. It can be null, which the first check guards against.
     */
    @Shadow private class_243 field_63069;

    @Inject(method = "method_74348", at = @At("HEAD"), cancellable = true)
    private <E extends class_2586, S extends class_11954> void soul$distance(
            E blockEntity, float partialTickTime, class_11683.class_11792 breakProgress,
            CallbackInfoReturnable<S> cir) {
        if (field_63069 == null) {
            return; // no camera position to measure from
        }
        var distance = EntityDistanceModule.active();
        if (distance != null && !distance.shouldRenderBlockEntity(blockEntity.method_11016()
                .method_46558().method_1025(field_63069))) {
            // Setting a return value cancels the original method. The return keeps the culling
            // module from being asked as well.
            cir.setReturnValue(null);
            return;
        }
        var culling = EntityCullingModule.active();
        if (culling != null && !culling.blockEntityVisible(blockEntity.method_11016(),
                field_63069.field_1352, field_63069.field_1351, field_63069.field_1350)) {
            cir.setReturnValue(null);
        }
    }
}
