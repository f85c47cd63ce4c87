package com.cynevel.client.texture;

import com.cynevel.client.SoulClient;
import com.cynevel.client.util.SoulTextures;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_2960;
import net.minecraft.class_310;

/// Preview thumbnails for texture and sky packs.
/// They are painted from the pack's own files in the background and kept on
/// disk as PNGs, so a pack is only painted once.
public final class Thumbnails {
    /**
     * The pool has two threads, so at most two previews are painted or loaded at once. They are
     * daemon threads, so they never keep the JVM alive, and they run at minimum priority so they
     * yield to the game.
     */
    private Thumbnails() {}

    public static final int W = 256, H = 160;

    // Part of every cache file name, so changing it repaints every cached preview.
    private static final String VERSION = "v1";

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "SOUL thumbnails");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });
    /**
     * READY holds a texture id only once it is registered. It is filled on the client thread.
     */
    private static final Map<String, class_2960> READY = new ConcurrentHashMap<>();
    /**
     * PENDING holds keys whose make is queued or running. Only the call to get that manages to add
     * the key submits work.
     */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    /// Keys with no preview known (for example a built-in we have not met yet), so
    /// we do not ask again every frame for something we already looked for.
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();

    /// Skip a single pack entry that would be unreasonably large.
    private static final long MAX_ENTRY = 8L * 1024 * 1024;
    /// Stop reading a pack once this much has been decoded.
    private static final long MAX_TOTAL = 64L * 1024 * 1024;

    /**
     * A null pack stands for the collection's default look, keyed "vanilla/" plus the collection
     * id. The same key names the cache file and the texture id.
     */
    private static String key(StyleCollection c, StylePack p) {
        return p == null ? "vanilla/" + c.id : p.id();
    }

    /// The picture, or null on first ask. The preview is loaded in the
    /// background and shows up a moment later.
    public static class_2960 get(StyleCollection c, StylePack p) {
        String key = key(c, p);
        class_2960 id = READY.get(key);
        // make always removes the key from PENDING when it ends. A paint that fails or returns
        // null marks nothing, so a later ask tries again.
        if (id == null && !MISSING.contains(key) && PENDING.add(key))
            POOL.submit(() -> make(key, c, p));
        return id;
    }

    /// Drop a pack's preview: the loaded texture and the cached file.
    public static void forget(StylePack p) {
        class_2960 id = READY.remove(p.id());
        if (id != null) class_310.method_1551().method_1531().method_4615(id);
        // The file name includes the pack size, so only the file written for the current size is
        // deleted. Delete errors are ignored.
        try { Files.deleteIfExists(cacheFile(p.id(), p.size())); } catch (Exception ignored) {}
    }

    /// Where a preview is cached on disk; the name carries the pack size and VERSION.
    private static Path cacheFile(String key, long size) {
        // Every character outside a-z, 0-9, '.', '_' and '-' becomes '_', including '/'. For
        // example, key "My Pack!" with size 1234 gives "my_pack__1234_v1.png". Different keys can
        // therefore share a file.
        String safe = key.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return TextureLibrary.thumbDir().resolve(safe + "_" + size + "_" + VERSION + ".png");
    }

    /// Start looking again for previews of built-in styles.
    public static void forgetBuiltin() {
        MISSING.clear();
        // Each texture is released before its entry goes. Only keys starting with "builtin/" are
        // touched.
        READY.keySet().removeIf(k -> {
            if (!k.startsWith("builtin/")) return false;
            class_310.method_1551().method_1531().method_4615(READY.get(k));
            return true;
        });
    }

    /// The preview as PNG bytes, painted and cached on disk first if needed.
    public static byte[] png(StyleCollection c, StylePack p) throws Exception {
        // Unlike get, this needs a non-null pack. It shares the cache file that make writes and
        // reads.
        Path cached = cacheFile(p.id(), p.size());
        if (!Files.exists(cached)) {
            Images.Tex t = paint(c, p);
            if (t == null) return null;
            ImageIO.write(Images.toBuffered(t), "png", cached.toFile());
        }
        return Files.readAllBytes(cached);
    }

    /// A PNG re-encoded as JPEG.
    public static byte[] jpeg(byte[] png) throws Exception {
        java.awt.image.BufferedImage src = ImageIO.read(
            new java.io.ByteArrayInputStream(png));
        // JPEG has no alpha: transparent parts are filled with a dark background first.
        java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(
            src.getWidth(), src.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = rgb.createGraphics();
        g.setColor(new java.awt.Color(0x121216));
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(src, 0, 0, null);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    /// Show a preview taken from the community instead of painting one.
    public static void put(String key, byte[] image) {
        // A preview that is already shown, painted or from the community, is never replaced.
        // Decoding runs on the caller's thread.
        if (READY.containsKey(key) || image == null) return;
        try {
            Images.Tex t = Images.decode(image);
            if (t == null) return;
            // The texture is registered and published on the client thread, as in make.
            class_310.method_1551().execute(() -> {
                class_2960 id = SoulClient.id("thumbs/"
                    + key.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
                class_310.method_1551().method_1531().method_4616(id,
                    SoulTextures.smooth(id::toString, Images.toNative(t)));
                READY.put(key, id);
            });
        } catch (Exception e) {
            SoulClient.LOGGER.debug("Bad community preview {}", key, e);
        }
    }

    public static class_2960 ready(String key) { return READY.get(key); }

    private static void make(String key, StyleCollection c, StylePack p) {
        try {
            Images.Tex t = null;
            // A built-in style has its own picture; look that up first.
            if (p != null && p.builtin()) {
                // If there is no remote picture and the pack is not downloaded, there is nothing
                // to paint from. The key is marked MISSING, which stops get from submitting again
                // until forgetBuiltin clears it.
                t = Images.decode(RemoteStyles.thumb(p.fileId()));
                if (t == null && !TextureLibrary.downloaded(p)) { MISSING.add(key); return; }
            }
            // The finished preview lives on disk, so it survives a restart.
            Path cached = cacheFile(key, p == null ? 0 : p.size());
            if (t == null && Files.exists(cached))
                t = Images.of(ImageIO.read(cached.toFile()));
            if (t == null) {
                t = paint(c, p);
                if (t == null) return;
                ImageIO.write(Images.toBuffered(t), "png", cached.toFile());
            }
            Images.Tex done = t;
            class_310.method_1551().execute(() -> {
                class_2960 id = SoulClient.id("thumbs/"
                    + key.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
                class_310.method_1551().method_1531().method_4616(id, SoulTextures.smooth(id::toString, Images.toNative(done)));
                READY.put(key, id);
            });
        } catch (Exception e) {
            SoulClient.LOGGER.warn("Could not make a preview for {}", key, e);
        } finally {
            PENDING.remove(key);
        }
    }

    private static Images.Tex paint(StyleCollection c, StylePack p) throws Exception {
        // No pack: the default look.
        if (p == null) return new ThumbRenderer(c, Map.of()).render();
        // A sky pack is previewed from its sky image.
        if (c == StyleCollection.SKY) {
            Images.Tex sky = skyImage(p.source());
            return sky != null ? ThumbRenderer.sky(sky) : new ThumbRenderer(c, Map.of()).render();
        }
        // Extras only need a limited sample of their textures.
        int[] budget = { c == StyleCollection.EXTRAS ? 24 : Integer.MAX_VALUE };
        Map<String, byte[]> files = read(p.source(), name ->
            name.equals("pack.png")
            || (name.endsWith(".png") && name.startsWith("assets/")
                && name.contains("/textures/") && budget[0]-- > 0));
        return new ThumbRenderer(c, files).render();
    }

    /// The entries of a pack that pass a test, as bytes.
    /// A zip on the default file system is read with ZipFile; anything else is
    /// streamed.
    private static Map<String, byte[]> read(Path zip,
                                            java.util.function.Predicate<String> want)
            throws Exception {
        Map<String, byte[]> out = new HashMap<>();
        long total = 0;
        // ZipFile needs a real file. A path on any other file system is streamed instead.
        if (zip.getFileSystem() == FileSystems.getDefault()) {
            try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile())) {
                Enumeration<? extends ZipEntry> it = z.entries();
                // The total is checked before each entry, so the result can exceed MAX_TOTAL by up
                // to one entry: at most 72 MiB.
                while (it.hasMoreElements() && total < MAX_TOTAL) {
                    ZipEntry e = it.nextElement();
                    // The size check comes before the filter, so an entry that claims too much
                    // never spends the extras budget.
                    if (e.isDirectory() || e.getSize() > MAX_ENTRY || !want.test(e.getName())) continue;
                    try (InputStream in = z.getInputStream(e)) {
                        // getSize() is what the file claims; the bytes are what count.
                        byte[] b = in.readNBytes((int) MAX_ENTRY + 1);
                        if (b.length > MAX_ENTRY) continue;
                        out.put(e.getName(), b);
                        total += b.length;
                    }
                }
            }
            return out;
        }
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            // A streamed entry's size is unknown until it is read, so only the byte count is
            // checked.
            while (total < MAX_TOTAL && (e = in.getNextEntry()) != null) {
                if (e.isDirectory() || !want.test(e.getName())) continue;
                byte[] b = in.readNBytes((int) MAX_ENTRY + 1);
                if (b.length > MAX_ENTRY) continue;
                out.put(e.getName(), b);
                total += b.length;
            }
        }
        return out;
    }

    /// The picture a sky pack ends up showing.
    /// The sky layers are sorted; the first replace or alpha layer wins, else
    /// the first layer with a source.
    private static Images.Tex skyImage(Path zip) throws Exception {
        Map<String, byte[]> props = read(zip, n ->
            n.endsWith(".properties") && n.contains("/sky/world0/"));
        java.util.List<String> keys = new java.util.ArrayList<>(props.keySet());
        keys.sort(CustomSky::compareLayers);
        String source = null;
        for (String k : keys) {
            java.util.Properties p = new java.util.Properties();
            p.load(new java.io.ByteArrayInputStream(props.get(k)));
            // A layer without a blend counts as "add".
            String blend = p.getProperty("blend", "add").trim();
            // The layer's image, resolved relative to its properties file.
            String src = CustomSky.resolveSource(
                k.substring("assets/minecraft/".length()), p.getProperty("source"));
            if (src == null) continue;
            // The first layer with a source is kept as a fallback. A replace or alpha layer
            // overrides it and ends the search.
            if (source == null || blend.equals("replace") || blend.equals("alpha"))
                source = "assets/minecraft/" + src;
            if (blend.equals("replace") || blend.equals("alpha")) break;
        }
        if (source == null) return null;
        // A second pass over the pack, always streamed, finds the chosen image.
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (!e.getName().equals(source)) continue;
                // Subsampled while decoding to keep memory low.
                return Images.of(Images.readSubsampled(new NoClose(in), 768));
            }
            return null;
        }
    }

    /// Keeps the zip stream open when the image reader closes its input.
    private static final class NoClose extends FilterInputStream {
        NoClose(InputStream in) { super(in); }
        /**
         * The outer try closes the zip stream once the image has been read.
         */
        @Override public void close() {}
    }
}
