package com.cynevel.client.texture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;

/**
 * Small image helpers for the texture screens: an ARGB pixel array ({@link Tex}) that previews
 * are painted from, and the conversions between it, javax.imageio and the game's NativeImage.
 */
final class Images {
    private Images() {}

    /** An ARGB image, row by row: the texel at (x, y) is {@code px[y * w + x]}. */
    record Tex(int w, int h, int[] px) {

        /**
         * The w×h region whose top-left corner is (x, y). Texels outside the image repeat the
         * nearest edge, and the size is at least 1×1.
         */
        Tex sub(int x, int y, int w, int h) {
            // Zero or negative sizes still give one texel.
            w = Math.max(1, w);
            h = Math.max(1, h);
            int[] out = new int[w * h];
            for (int j = 0; j < h; j++)
                for (int i = 0; i < w; i++) out[j * w + i] = at(x + i, y + j);
            return new Tex(w, h, out);
        }

        /**
         * The first frame of an animated texture. Animations are vertical strips of square
         * frames, so this is the top w×w square when the image is taller than wide.
         */
        Tex frame0() {
            // For example, a 16×64 strip gives its top 16×16 frame. Square or wide images are
            // returned unchanged.
            return h > w ? sub(0, 0, w, w) : this;
        }

        /**
         * The mean colour. Alpha is the plain mean; the colour channels are weighted by alpha,
         * so transparent texels (often black) do not darken it. For an opaque image this is the
         * plain per-channel mean.
         */
        int average() {
            long a = 0, r = 0, g = 0, b = 0;
            for (int c : px) {
                // An unsigned shift, so alpha 255 does not come out negative.
                int ca = c >>> 24;
                a += ca;
                // Each product is at most 255 × 255. The sums are long so that large images cannot
                // overflow.
                r += (long) ((c >> 16) & 0xFF) * ca;
                g += (long) ((c >> 8) & 0xFF) * ca;
                b += (long) (c & 0xFF) * ca;
            }
            // An empty image returns 0 before any division by zero.
            if (px.length == 0) return 0;
            // Everything transparent: there is no weight, so the colour is the plain mean.
            if (a == 0) {
                for (int c : px) {
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                int n = px.length;
                // The alpha byte stays 0, since every texel is transparent.
                return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
            // For example, one opaque red texel and one transparent black texel give alpha 510 / 2
            // = 127 and red 255·255 / 255 = 255, so the result is 0x7FFF0000.
            return (int) (a / px.length) << 24
                | (int) (r / a) << 16 | (int) (g / a) << 8 | (int) (b / a);
        }

        /**
         * The nearest texel at (u, v), where (0, 0) is the top-left corner and (1, 1) the
         * bottom-right. Both are clamped to [0, 1], since callers sample slightly past the edges.
         */
        int sample(float u, float v) {
            u = Math.max(0f, Math.min(1f, u));
            v = Math.max(0f, Math.min(1f, v));
            // u = 1 would land one past the last texel; at() clamps it back.
            return at((int) (u * w), (int) (v * h));
        }

        /** The texel at (x, y); coordinates outside the image are clamped to the nearest edge. */
        int at(int x, int y) {
            // This needs w and h of at least 1. A 0×0 image has no texel to clamp to.
            x = Math.max(0, Math.min(w - 1, x));
            y = Math.max(0, Math.min(h - 1, y));
            return px[y * w + x];
        }
    }

    /**
     * Decodes a PNG or JPEG (anything ImageIO reads). Returns null for null or undecodable
     * bytes and never throws, so callers can pass a missing zip entry straight in.
     */
    static Tex decode(byte[] bytes) {
        if (bytes == null) return null;
        try {
            // ImageIO.read gives null when no reader understands the bytes, and of() passes that
            // null through.
            return of(ImageIO.read(new ByteArrayInputStream(bytes)));
        } catch (Exception e) {
            // Broken files can throw more than IOException from inside the decoders.
            return null;
        }
    }

    /** The pixels of an image as ARGB; null for null. */
    static Tex of(BufferedImage img) {
        if (img == null) return null;
        int w = img.getWidth(), h = img.getHeight();
        // getRGB returns default ARGB whatever the image's own type is.
        return new Tex(w, h, img.getRGB(0, 0, w, h, null, 0, w));
    }

    /** An ARGB BufferedImage with the same pixels, e.g. for ImageIO.write. */
    static BufferedImage toBuffered(Tex t) {
        BufferedImage img = new BufferedImage(t.w(), t.h(), BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, t.w(), t.h(), t.px(), 0, t.w());
        return img;
    }

    /** A new game image with the same pixels. The caller owns it (register or close it). */
    static class_1011 toNative(Tex t) {
        class_1011 out = new class_1011(t.w(), t.h(), false);
        int[] px = t.px();
        for (int y = 0; y < t.h(); y++)
            for (int x = 0; x < t.w(); x++)
                // ARGB in, as CoverArt.decode does.
                out.method_61941(x, y, px[y * t.w() + x]);
        return out;
    }

    /**
     * A new game image with the same pixels. It is copied a row at a time, so a large sky image
     * is never held twice as an int array.
     */
    static class_1011 toNative(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        class_1011 out = new class_1011(w, h, false);
        // One row buffer is reused for every row.
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            img.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++) out.method_61941(x, y, row[x]);
        }
        return out;
    }

    /**
     * Decodes an image, keeping only every n-th column and row so the result is at most
     * maxWidth wide. Large images never exist in memory at full size. Returns null when no
     * ImageIO reader understands the stream.
     * The stream itself is left open.
     */
    static BufferedImage readSubsampled(InputStream in, int maxWidth) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            if (iis == null) return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                // Forward-only with metadata ignored, so the stream does not have to keep bytes
                // already read.
                reader.setInput(iis, true, true);
                int width = reader.getWidth(0);
                ImageReadParam param = reader.getDefaultReadParam();
                // Keeping every n-th texel leaves ceil(width / n) columns, so n = ceil(width /
                // maxWidth) fits. For example, 8192 wide with a 3000 cap gives n = 3 and 2731.
                if (width > maxWidth) {
                    // Ceiling division. For 3000 wide with a 3000 cap, n would be 1, but this
                    // branch is skipped since the width is not over the cap.
                    int n = (width + maxWidth - 1) / maxWidth;
                    param.setSourceSubsampling(n, n, 0, 0);
                }
                // Only the first image in the file is read.
                return reader.read(0, param);
            } finally {
                // This frees the reader's resources. The ImageInputStream is closed by the outer
                // try, but the caller's stream is not.
                reader.dispose();
            }
        }
    }
}
