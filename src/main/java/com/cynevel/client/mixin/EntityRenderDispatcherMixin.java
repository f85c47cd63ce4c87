package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.EntityCullingModule;
import com.cynevel.client.module.modules.EntityDistanceModule;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The single chokepoint for both culling modules: {@code method_3950} decides whether an
 * entity is drawn at all. We only ever turn a "draw" into a "skip", so vanilla's own
 * culling still applies and we never resurrect an entity it hid.
 */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Runs at RETURN so vanilla's decision is already known before either module is consulted.
     */
    @Inject(method = "method_3950", at = @At("RETURN"), cancellable = true)
    private <E extends class_1297> void soul$distance(E entity, class_4604 frustum, double camX, double camY, double camZ,
                                                      CallbackInfoReturnable<Boolean> cir) {
        // An entity vanilla already hid is left hidden; the hook can only turn a draw into a skip.
        if (!cir.getReturnValueZ()) return;
        EntityDistanceModule m = EntityDistanceModule.active();
        // The distance check runs first, and when it rejects the entity the culling check is never
        // evaluated.
        if (m != null && !m.shouldRender(entity, entity.method_5649(camX, camY, camZ))) {
            cir.setReturnValue(false);
            return;
        }
        EntityCullingModule c = EntityCullingModule.active();
        if (c != null && !c.entityVisible(entity, camX, camY, camZ)) {
            cir.setReturnValue(false);
        }
    }
}
