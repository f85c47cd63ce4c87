/*
 * Runs after method_62604 has filled the render state for an avatar, then edits that state. For
 * the avatar that is the client's field_1724 instance, it passes field_53520 through
 * CosmeticsModule.skinFor. Then, if TotemPopCounterModule.active() is non-null and the avatar is a
 * class_1657, the module may replace field_53337 and field_53525 together.
 */
package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.CosmeticsModule;
import com.cynevel.client.module.modules.TotemPopCounterModule;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the Cosmetics skin to the local player's avatar and lets the totem pop counter
 * decorate players' nametags.
 */
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void soul$popTag(class_11890 avatar, class_10055 state, float partialTicks, CallbackInfo ci) {
        var local = class_310.method_1551().field_1724;
        // This is a reference comparison, so only the exact field_1724 object gets the cosmetic
        // skin.
        if (avatar == local) {
            state.field_53520 = CosmeticsModule.skinFor(state.field_53520);
        }
        var module = TotemPopCounterModule.active();
        if (module == null || !(avatar instanceof class_1657 player)) {
            return;
        }
        class_2561[] tag = module.decorate(state.field_53337, state.field_53525, player);
        // A null result leaves both fields untouched. Otherwise, both are replaced from the first
        // two array slots.
        if (tag == null) {
            return;
        }
        state.field_53337 = tag[0];
        state.field_53525 = tag[1];
    }
}
