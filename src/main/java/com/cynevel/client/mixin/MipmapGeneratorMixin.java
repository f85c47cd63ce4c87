/*
 * Takes over two steps of the mipmap generator for images whose format is field_4997: the
 * alpha-coverage estimate and the building of the mip chain. If any image has another format, the
 * injectors set no return value and the generator's own code runs. Coverage is measured once on
 * level 0. Each later level is built by averaging 2x2 blocks of the level above, then handed to
 * the generator's method_76766 together with that coverage.
 */
package com.cynevel.client.mixin;

import com.mojang.blaze3d.platform.TextureUtil;

import net.minecraft.class_1011;
import net.minecraft.class_12253;
import net.minecraft.class_2960;
import net.minecraft.class_4725;
import net.minecraft.class_9848;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces mipmap generation for RGBA images: each level is reduced from the
 * previous one by averaging 2x2 pixel blocks. Cutout textures additionally get
 * their alpha coverage preserved across levels.
 */
@Mixin(class_4725.class)
public abstract class MipmapGeneratorMixin {

    /**
     * Calls resolve to the generator's own method_76766 with this signature; soul$mips applies it
     * to every level from 1 up when alpha testing.
     */
    @Shadow
    private static void method_76766(class_1011 image, float coverage, float alphaCutoff, float alphaScale) {
    }

    @Shadow
    private static int method_75486(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        return 0;
    }

    /** Replaces the vanilla coverage estimate for RGBA images with the faster
     * version below. */
    @Inject(method = "method_76765", at = @At("HEAD"), cancellable = true)
    private static void soul$coverage(class_1011 image, float alphaCutoff, float alphaScale,
                                      CallbackInfoReturnable<Float> cir) {
        // Only field_4997 images are answered here; for any other format no return value is set
        // and the generator's estimate runs.
        if (image.method_4318() == class_1011.class_1012.field_4997) {
            cir.setReturnValue(soul$coverage(image, alphaCutoff, alphaScale));
        }
    }

    /** Estimates alpha coverage with 4x4 bilinear samples per 2x2 texel block.
     * Blocks lying entirely above or below the cutoff are decided without any
     * sampling; only blocks that straddle the threshold are supersampled. */
    private static final float SOUL$MARGIN = 0.0001f;

    private static float soul$coverage(class_1011 image, float alphaCutoff, float alphaScale) {
        int width = image.method_4307();
        int height = image.method_4323();
        int[] pixels = image.method_48463();
        float[] alpha = new float[width * height];
        for (int i = 0; i < alpha.length; i++) {
            alpha[i] = Math.clamp(class_9848.method_65100(pixels[i]) * alphaScale, 0.0f, 1.0f);
        }
        float coverage = 0.0f;
        // Each block is a pixel with its right, lower and lower-right neighbours, so a W x H image
        // yields (W-1)(H-1) blocks; 16x16 gives 225.
        for (int y = 0; y < height - 1; y++) {
            int row = y * width;
            for (int x = 0; x < width - 1; x++) {
                float tl = alpha[row + x];
                float tr = alpha[row + x + 1];
                float bl = alpha[row + width + x];
                float br = alpha[row + width + x + 1];
                float min = Math.min(Math.min(tl, tr), Math.min(bl, br));
                float max = Math.max(Math.max(tl, tr), Math.max(bl, br));
                float block;
                // A bilinear sample is a weighted mean of the four corners, so it never falls
                // below min or above max; the margin sends blocks lying right at the cutoff to the
                // sampled path.
                if (min > alphaCutoff + SOUL$MARGIN) {
                    block = 16.0f;    // each of the 16 supersamples certainly reaches the cutoff
                } else if (max < alphaCutoff - SOUL$MARGIN) {
                    block = 0.0f;
                } else {
                    // block straddles the cutoff: count the samples above it
                    block = 0.0f;
                    // Samples sit at fractions 0.125, 0.375, 0.625 and 0.875. Example with cutoff
                    // 0.5, tl = bl = 1, tr = br = 0: each sample equals 1 - fx, so 0.875 and 0.625
                    // pass in every row, block = 8 and the block adds 0.5.
                    for (int sy = 0; sy < 4; sy++) {
                        float fy = (sy + 0.5f) / 4.0f;
                        for (int sx = 0; sx < 4; sx++) {
                            float fx = (sx + 0.5f) / 4.0f;
                            float sample = tl * (1 - fx) * (1 - fy)
                                    + tr * fx * (1 - fy)
                                    + bl * (1 - fx) * fy
                                    + br * fx * fy;
                            if (sample > alphaCutoff) {
                                block += 1.0f;
                            }
                        }
                    }
                }
                coverage += block / 16.0f;
            }
        }
        // Dividing the summed block fractions by the block count gives a mean between 0 and 1.
        return coverage / ((width - 1) * (height - 1));
    }

    /** Builds the mip chain for RGBA images; other formats fall through to vanilla. */
    @Inject(method = "method_24102", at = @At("HEAD"), cancellable = true)
    private static void soul$mips(class_2960 id, class_1011[] images, int mipmapLevels,
                                  class_12253 transparency, float alphaCutoffBias,
                                  CallbackInfoReturnable<class_1011[]> cir) {
        for (class_1011 image : images) {
            if (image.method_4318() != class_1011.class_1012.field_4997) {
                return;
            }
        }
        // field_64076 is resolved from level 0: any pixel whose top byte is 0 picks field_64078,
        // otherwise field_64077.
        if (transparency == class_12253.field_64076) {
            transparency = soul$hasTransparentPixel(images[0]) ? class_12253.field_64078 : class_12253.field_64077;
        }
        // Only a lone image whose id path does not start with "item/" is edited in place, before
        // any level is derived from it.
        if (images.length == 1 && !id.method_12832().startsWith("item/")) {
            if (transparency == class_12253.field_64078 || transparency == class_12253.field_64079) {
                TextureUtil.solidify(images[0]);
            } else if (transparency == class_12253.field_64080) {
                TextureUtil.fillEmptyAreasWithDarkColor(images[0]);
            }
        }
        // When the supplied images already cover levels 0 to mipmapLevels, for example 5 images
        // with mipmapLevels 4, they are returned as given; the edits above still apply but no
        // coverage step runs.
        if (mipmapLevels + 1 <= images.length) {
            cir.setReturnValue(images);
            return;
        }
        class_1011[] mips = new class_1011[mipmapLevels + 1];
        mips[0] = images[0];
        boolean alphaTest = transparency == class_12253.field_64078
                || transparency == class_12253.field_64079
                || transparency == class_12253.field_64080;
        // field_64079 uses the lower 0.3 cutoff; coverage is measured once on the full-size level
        // with an alpha scale of 1.0.
        float alphaCutoff = transparency == class_12253.field_64079 ? 0.3f : 0.5f;
        float coverage = alphaTest ? soul$coverage(images[0], alphaCutoff, 1.0f) : 0.0f;
        boolean darkFill = transparency == class_12253.field_64080;
        for (int level = 1; level <= mipmapLevels; level++) {
            if (level < images.length) {
                mips[level] = images[level];
            } else {
                class_1011 previous = mips[level - 1];
                // Each dimension is halved with a shift, so an odd size drops its last row or
                // column: 16x16 gives 8x8, and a width of 5 gives 2.
                class_1011 image = new class_1011(previous.method_4307() >> 1, previous.method_4323() >> 1, false);
                int width = image.method_4307();
                int height = image.method_4323();
                int[] in = previous.method_48463();
                int[] out = new int[width * height];
                for (int y = 0; y < height; y++) {
                    // Output row y reads input rows 2y and 2y+1, and column x reads input columns
                    // 2x and 2x+1.
                    int row0 = y * 2 * previous.method_4307();
                    int row1 = row0 + previous.method_4307();
                    for (int x = 0; x < width; x++) {
                        // Pixels pass through method_61338 before averaging and through
                        // method_61337 on the way back, so the average is taken in the converted
                        // form.
                        int topLeft = class_9848.method_61338(in[row0 + x * 2]);
                        int topRight = class_9848.method_61338(in[row0 + x * 2 + 1]);
                        int bottomLeft = class_9848.method_61338(in[row1 + x * 2]);
                        int bottomRight = class_9848.method_61338(in[row1 + x * 2 + 1]);
                        int average = darkFill
                                // dark-filled textures use the generator's own reduction
                                ? method_75486(topLeft, topRight, bottomLeft, bottomRight)
                                : class_9848.method_75602(topLeft, topRight, bottomLeft, bottomRight);
                        out[y * width + x] = class_9848.method_61337(average);
                    }
                }
                // A level that shrinks to zero width or height has nothing to copy into its native
                // pixel memory.
                if (out.length > 0) {
                    MemoryUtil.memIntBuffer(image.method_67769(), out.length).put(out);
                }
                mips[level] = image;
            }
            // Level 0 is never passed here; supplied and derived levels both are, with
            // alphaCutoffBias as the last argument.
            if (alphaTest) {
                method_76766(mips[level], coverage, alphaCutoff, alphaCutoffBias);
            }
        }
        cir.setReturnValue(mips);
    }
    private static boolean soul$hasTransparentPixel(class_1011 image) {
        for (int color : image.method_48463()) {
            if (color >>> 24 == 0) {
                return true;
            }
        }
        return false;
    }
}
