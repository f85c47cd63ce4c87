package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.PlayerOutlineModule;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The outline color hook. {@link PlayerOutlineModule} supplies the color for highlighted
 * entities; {@code -1} leaves vanilla's color unchanged.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin {

    /**
     * Runs at HEAD and returns early, so vanilla's color logic is skipped entirely whenever the
     * module supplies a color.
     */
    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void soul$outlineColor(CallbackInfoReturnable<Integer> cir) {
        int c = PlayerOutlineModule.colorFor((class_1297) (Object) this);
        // The value -1 is reserved to mean no override, so it can never be used as an actual
        // color.
        if (c != -1) cir.setReturnValue(c);
    }
}
