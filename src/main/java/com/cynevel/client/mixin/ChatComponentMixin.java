package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.ChatTweaksModule;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Chat tweaks: the message argument is decorated at the head of addMessage, and the vanilla
 * history limit of 100 lines is replaced by the configured one.
 */
@Mixin(class_338.class)
public abstract class ChatComponentMixin {
    /**
     * Changes the message argument at the head, so vanilla stores and wraps the decorated text.
     */
    @ModifyVariable(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
            at = @At("HEAD"), argsOnly = true)
    private class_2561 soul$timestamp(class_2561 message) {
        var module = ChatTweaksModule.active();
        return module != null ? module.decorate(message) : message;
    }

    /**
     * Both history-trimming methods compare against the literal 100; without the module that limit
     * stays.
     */
    @ModifyConstant(method = {"method_1815", "method_58744"}, constant = @Constant(intValue = 100))
    private int soul$history(int vanilla) {
        var module = ChatTweaksModule.active();
        return module != null ? module.historyLimit() : vanilla;
    }
}
