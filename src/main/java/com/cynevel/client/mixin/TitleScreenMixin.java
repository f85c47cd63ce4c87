package com.cynevel.client.mixin;

import com.cynevel.client.gui.TitleBrand;
import com.cynevel.client.util.SoulTextures;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_8020;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brands the title screen through {@link TitleBrand}: the SOUL wordmark in place of
 * the game's logo, the SOUL version footer in place of the game's version line, and the
 * name pill over the skin model (plus the Theme button's label) after the screen is drawn.
 * The buttons themselves are replaced in SoulClient's AFTER_INIT handler.
 */
@Mixin(class_442.class)
public abstract class TitleScreenMixin {

    /**
     * The logo is drawn through the screen's LogoRenderer; the wordmark takes its place
     * once SOUL's textures are loaded, otherwise the game's logo stays. require = 0: a
     * renamed or re-signed logo call only loses the wordmark.
     */
    @Redirect(method = "method_25394", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_8020;method_48209(Lnet/minecraft/class_332;IF)V"))
    private void soul$logo(class_8020 logo, class_332 graphics, int width, float alpha) {
        // Without the textures the wordmark draws nothing, so the vanilla logo is kept.
        if (SoulTextures.ready) {
            // The wordmark gets the same width and alpha the logo call had, so it fades in as the
            // vanilla logo would.
            TitleBrand.render(graphics, width, alpha);
        } else {
            // Falls through to the original call unchanged, so nothing differs from vanilla until
            // the textures are ready.
            logo.method_48209(graphics, width, alpha);
        }
    }

    /**
     * The version line ("Minecraft 1.21.11", drawString(Font, String, x, y, color)) becomes
     * the SOUL footer at the same place and alpha.
     */
    @Redirect(method = "method_25394", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)V"))
    private void soul$version(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        // This redirect takes every String drawString call in the render method, not only the
        // version line. The font is not passed on; only the text, position and colour reach the
        // footer.
        TitleBrand.footer(graphics, text, x, y, color);
    }

    /** The same version line if it is drawn with an explicit shadow flag. */
    @Redirect(method = "method_25394", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)V"))
    private void soul$versionFlagged(class_332 graphics, class_327 font, String text, int x, int y, int color,
                                     boolean shadow) {
        // The shadow flag is dropped, so the footer draws the same whichever overload the game
        // uses.
        TitleBrand.footer(graphics, text, x, y, color);
    }

    /** The same version line if it is drawn as a Component. */
    @Redirect(method = "method_25394", require = 0, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"))
    private void soul$versionText(class_332 graphics, class_327 font, class_2561 text, int x, int y, int color) {
        // getString flattens the Component to plain text, so any styling it carried does not reach
        // the footer.
        TitleBrand.footer(graphics, text.getString(), x, y, color);
    }

    /** Name pill over the skin model, and the Theme button's label kept in step, over everything else. */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void soul$overlay(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The compiler sees the mixin as unrelated to class_437, so the cast goes through Object.
        // At runtime this is the title screen, whose size fields are read next.
        class_437 self = (class_437) (Object) this;
        TitleBrand.overlay(graphics, self.field_22789, self.field_22790);
    }
}
