// Stand-in for Minecraft's NativeImage (class_1011): only what the mod calls.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    /** The pixels, ARGB, row by row. */
    private final int[] argb;

    public class_1011(int p0, int p1, boolean p2) { width = p0; height = p1; argb = new int[p0 * p1]; }
    /** resizeSubRectTo: scales the (x, y, w, h) part of this image over all of {@code dest} (nearest pixel). */
    public void method_4300(int p0, int p1, int p2, int p3, class_1011 p4) {
        for (int y = 0; y < p4.height; y++)
            for (int x = 0; x < p4.width; x++)
                p4.argb[y * p4.width + x] = method_61940(p0 + x * p2 / p4.width, p1 + y * p3 / p4.height);
    }
    public int method_4307() { return width; }
    /** read: decodes a PNG (ImageIO) into a new image, as NativeImage.read does. */
    public static class_1011 method_4309(java.io.InputStream p0) throws java.io.IOException {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(p0);
        if (img == null) throw new java.io.IOException("not a readable image");
        class_1011 out = new class_1011(img.getWidth(), img.getHeight(), false);
        img.getRGB(0, 0, out.width, out.height, out.argb, 0, out.width);
        return out;
    }
    /** writeToFile: the image as a PNG. */
    public void method_4314(java.nio.file.Path p0) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, width, height, argb, 0, width);
        javax.imageio.ImageIO.write(img, "png", p0.toFile());
    }
    /** copyFrom: takes the pixels of a same-sized image. */
    public void method_4317(class_1011 p0) {
        if (p0.width == width && p0.height == height) System.arraycopy(p0.argb, 0, argb, 0, argb.length);
    }
    /**
     * Gives null in this stub, where the game's image always reports its pixel format.
     */
    public class_1011.class_1012 method_4318() { return null; }
    public int method_4323() { return height; }
    /** copyPixelsAbgr: the pixels as ABGR. */
    public int[] method_48463() {
        int[] out = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            out[i] = (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >>> 16) & 0xFF);
        }
        return out;
    }
    /** getColorArgb; the game throws outside the image. */
    public int method_61940(int p0, int p1) { check(p0, p1); return argb[p1 * width + p0]; }
    public void method_61941(int p0, int p1, int p2) { check(p0, p1); argb[p1 * width + p0] = p2; }
    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
    }
    public long method_67769() { return 0L; }
    /**
     * Frees nothing here; the game's image releases its native pixel memory on close.
     */
    @Override public void close() { }
    public static enum class_1012 {
        field_4997;
    }
}
