/*
 * Appends the packs from TextureLibrary.openActive() after the list that method_29211 returns, and
 * only for the repository the client holds.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.texture.TextureLibrary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Appends the active texture styles from TextureLibrary to the client's
 * resource pack repository.
 */
@Mixin(class_3283.class)
public abstract class PackRepositoryMixin {

    @Inject(method = "method_29211", at = @At("RETURN"), cancellable = true)
    private void soul$styles(CallbackInfoReturnable<List<class_3262>> cir) {
        class_310 client = class_310.method_1551();
        // Any other repository instance, or a call made before the client exists, keeps the
        // original result.
        if (client == null || (Object) this != client.method_1520()) {
            return;
        }
        List<class_3262> styles = TextureLibrary.openActive();
        if (styles.isEmpty()) {
            return;
        }
        // The returned list is copied instead of added to, and List.copyOf makes the result
        // unmodifiable while keeping the original packs first.
        List<class_3262> all = new ArrayList<>(cir.getReturnValue());
        all.addAll(styles);
        cir.setReturnValue(List.copyOf(all));
    }
}
