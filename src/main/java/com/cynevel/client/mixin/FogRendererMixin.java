package com.cynevel.client.mixin;

import com.cynevel.client.module.modules.FogModule;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Drives {@link FogModule}: tints the fog color and overrides the distances by
 * rewriting the linear-fog arguments vanilla packs. All no-ops when the module is off.
 */
@Mixin(class_758.class)
public abstract class FogRendererMixin {

    /** Tints the fog color vanilla returns. */
    @Inject(method = "method_62185", at = @At("RETURN"))
    private void soul$fogColor(class_4184 camera, float partialTick, class_638 level,
                               int renderDistance, float darken,
                               CallbackInfoReturnable<Vector4f> cir) {
        // The returned vector is handed to the module to tint, and the hook does not replace the
        // return value.
        FogModule m = FogModule.active();
        if (m != null) m.tintColor(cir.getReturnValue(), camera);
    }

    /**
     * Rewrites the six float distance arguments (positions 3–8) of the linear fog
     * setup call.
     */
    @ModifyArgs(method = "method_3211",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_758;"
                            + "method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;"
                            + "FFFFFF)V"))
    private void soul$fogDistance(Args args, class_4184 camera, int renderDistance,
                                  class_9779 delta, float darken, class_638 level) {
        // With the module off the arguments pass through untouched.
        FogModule m = FogModule.active();
        if (m == null) return;

        // The six floats sit at argument indices 3 to 8, after the buffer, the int and the vector,
        // so index i of the array maps to argument 3 + i.
        float[] d = new float[6];
        for (int i = 0; i < 6; i++) d[i] = args.get(3 + i);
        // The module edits the array in place, and every entry is written back even if unchanged.
        m.distances(d, camera);
        for (int i = 0; i < 6; i++) args.set(3 + i, d[i]);
    }
}
