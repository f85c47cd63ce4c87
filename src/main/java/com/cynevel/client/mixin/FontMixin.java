package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.ClientSettingsModule;

import net.minecraft.class_11719;
import net.minecraft.class_327;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Applies {@link ClientSettingsModule}'s game font by swapping the font that
 * {@code method_72732} receives.
 *
 * <p>Only the <em>default</em> font is redirected; text that already names another font
 * keeps it.
 */
@Mixin(class_327.class)
public abstract class FontMixin {

    /**
     * The swap happens at HEAD, so the whole method works with the replacement font.
     */
    @ModifyVariable(method = "method_72732", at = @At("HEAD"), argsOnly = true)
    private class_11719 soul$swapDefault(class_11719 font) {
        // Any font other than the default one passes through, so explicitly chosen fonts are never
        // swapped.
        if (!class_11719.field_61972.equals(font)) return font;
        class_11719 replacement = ClientSettingsModule.gameFont();
        // A null setting means no game font is chosen and the default stays.
        return replacement != null ? replacement : font;
    }
}
