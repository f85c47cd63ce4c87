package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.BlockOutlineModule;

import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The block-outline hook. Overrides the color and width arguments of {@code method_22712}
 * at the method head with {@link BlockOutlineModule}'s values while the module is active.
 */
@Mixin(class_761.class)
public abstract class LevelRendererMixin {

    /**
     * Both hooks replace the argument at HEAD, so the whole method uses the module's values.
     */
    @ModifyVariable(method = "method_22712", at = @At("HEAD"), argsOnly = true)
    private int soul$outlineColor(int color) {
        BlockOutlineModule m = BlockOutlineModule.active();
        // This overrides the color unconditionally while active, ignoring the color vanilla
        // passed.
        return m != null ? m.color() : color;
    }

    @ModifyVariable(method = "method_22712", at = @At("HEAD"), argsOnly = true)
    private float soul$outlineWidth(float width) {
        BlockOutlineModule m = BlockOutlineModule.active();
        // The width is also replaced outright rather than scaled.
        return m != null ? m.width() : width;
    }
}
