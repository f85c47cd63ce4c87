/*
 * Loads sky layers from properties files under a fixed resource folder, uploads their images as
 * textures, and draws each layer as a textured cube around the camera. On each resource reload,
 * load runs in the prepare phase to parse properties and decode images. install then runs in the
 * apply phase to release the previous textures, upload the new ones and swap the static layer
 * list. Every frame, render reads that list, weights each layer by a day-time fade and the current
 * weather, and draws it with a pipeline cached per blend mode over a cube buffer built on first
 * use.
 */
package com.cynevel.client.texture;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.cynevel.client.SoulClient;
import com.cynevel.client.module.modules.TexturesModule;
import com.cynevel.client.util.SoulTextures;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleResourceReloader;
import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1060;
import net.minecraft.class_10799;
import net.minecraft.class_1937;
import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_638;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class CustomSky {

    private CustomSky() {
    }

    /**
     * Resource folder scanned by load; relative sources resolve against each properties file's own
     * directory inside it.
     */
    private static final String DIR = "optifine/sky/world0";

    /**
     * Parsed from the blend property by its uppercase name; unknown names fall back to ADD in
     * layer.
     */
    enum Blend { REPLACE, ALPHA, ADD, SUBTRACT, MULTIPLY, DODGE, BURN, SCREEN, OVERLAY }

    /**
     * One sky layer parsed from a properties file. Fade times are day ticks in 0..23999, or all
     * four are -1 when the layer has no schedule; the three weather flags choose the conditions
     * that show it.
     */
    private record Layer(
            class_2960 texture, Blend blend,
            int startFadeIn, int endFadeIn, int startFadeOut, int endFadeOut,
            boolean rotate, float speed, Vector3f axis,
            boolean clear, boolean rain, boolean thunder) {

        /**
         * Returns opacity 0..1 for a day tick, where each window may wrap past midnight. Example:
         * startFadeIn 0, endFadeIn 1000, startFadeOut 11000, endFadeOut 12000 gives 1 at 5000, 0
         * at 20000, 0.5 at 500 and 0.5 at 11500.
         */
        float fade(int time) {
            if (this.startFadeIn < 0) {
                return 1.0F;
            }

            if (between(time, this.endFadeIn, this.startFadeOut)) {
                return 1.0F;
            }

            if (between(time, this.endFadeOut, this.startFadeIn)) {
                return 0.0F;
            }

            if (between(time, this.startFadeIn, this.endFadeIn)) {
                // Math.max(1, ...) avoids a division by zero when a ramp's start and end are the
                // same tick.
                return (float) span(this.startFadeIn, time)
                        / Math.max(1, span(this.startFadeIn, this.endFadeIn));
            }

            if (between(time, this.startFadeOut, this.endFadeOut)) {
                return 1.0F - (float) span(this.startFadeOut, time)
                        / Math.max(1, span(this.startFadeOut, this.endFadeOut));
            }

            // Reached for ticks outside all four windows, which can happen when the times are not
            // in cyclic order.
            return 1.0F;
        }

        /**
         * Adds the share of each enabled condition, capped at 1. With rain 1 and thunder 0.4, a
         * rain-only layer gets 0.6 and a thunder-only layer 0.4; a layer flagged for all three
         * gets 1 whenever thunder does not exceed rain.
         */
        float weather(float rainLevel, float thunderLevel) {
            float w = 0.0F;

            if (this.clear) {
                w += 1.0F - rainLevel;
            }

            if (this.rain) {
                w += Math.max(0.0F, rainLevel - thunderLevel);
            }

            if (this.thunder) {
                w += thunderLevel;
            }

            return Math.min(1.0F, w);
        }

        // Inclusive range check on the day clock; a > b means the range wraps past midnight.
        private static boolean between(int t, int a, int b) {
            return a <= b ? t >= a && t <= b : t >= a || t <= b;
        }

        // Forward distance in ticks from one day time to another, wrapping at a full day.
        private static int span(int from, int to) {
            int d = to - from;
            // Example: span(23000, 1000) is -22000 + 24000 = 2000.
            return d < 0 ? d + 24000 : d;
        }
    }

    /**
     * Output of the prepare phase: the resolved source path, the raw properties and the decoded
     * image, which several entries may share.
     */
    private record Prepared(String source, Properties props, class_1011 image) {
    }

    /**
     * Replaced as a whole by install with an immutable copy; empty until the first reload applies.
     */
    private static List<Layer> layers = List.of();
    /**
     * Texture ids uploaded by the last install, released at the start of the next one.
     */
    private static final List<class_2960> REGISTERED = new ArrayList<>();
    /**
     * Filled lazily by pipeline, holding one entry per blend mode that has been drawn.
     */
    private static final EnumMap<Blend, RenderPipeline> PIPELINES = new EnumMap<>(Blend.class);

    /**
     * Shared cube vertex buffer, built on the first render call and kept afterwards.
     */
    private static GpuBuffer box;

    /**
     * render returns early unless this is true.
     */
    public static boolean active() {
        return !layers.isEmpty() && TexturesModule.customSkies();
    }

    /**
     * Registers a reloader whose prepare step runs load and whose apply step runs install with
     * that result.
     */
    public static void register() {
        ResourceLoader.get(class_3264.field_14188).registerReloader(SoulClient.id("custom_sky"),
                new SimpleResourceReloader<List<Prepared>>() {

                    @Override
                    protected List<Prepared> prepare(class_3302.class_11558 store) {
                        return CustomSky.load(store.method_72361());
                    }

                    @Override
                    protected void apply(List<Prepared> prepared, class_3302.class_11558 store) {
                        CustomSky.install(prepared);
                    }
                });
    }

    /**
     * Returns one Prepared per usable properties file, in compareLayers order. Files whose image
     * cannot be found or decoded are skipped, and an exception for one file is logged so the
     * others still load. Returns empty when the module setting is off, which makes install clear
     * all layers.
     */
    private static List<Prepared> load(class_3300 manager) {
        List<Prepared> out = new ArrayList<>();

        if (!TexturesModule.customSkies()) {
            return out;
        }

        // Lists resources under DIR, keeping only ids in the minecraft namespace whose path ends
        // in .properties.
        Map<class_2960, class_3298> found = manager.method_14488(DIR,
                location -> location.method_12836().equals("minecraft")
                        && location.method_12832().endsWith(".properties"));

        List<class_2960> ids = new ArrayList<>(found.keySet());
        // Sorting by trailing number puts sky2 before sky10, which plain string order would
        // reverse; layers render in this order.
        ids.sort((a, b) -> compareLayers(a.method_12832(), b.method_12832()));

        // Layers sharing a source image decode it only once.
        Map<String, class_1011> images = new HashMap<>();
        int maxWidth = TexturesModule.skyMaxWidth();

        for (class_2960 id : ids) {
            try {
                Properties props = new Properties();

                // A properties file that fails to read or parse throws into the catch below and
                // skips only this layer.
                try (InputStream in = found.get(id).method_14482()) {
                    props.load(in);
                }

                String src = resolveSource(id.method_12832(), props.getProperty("source"));

                if (src == null) {
                    continue;
                }

                class_1011 img = images.get(src);

                if (img == null) {
                    Optional<class_3298> res = manager.method_14486(class_2960.method_60656(src));

                    // A missing image resource skips this layer without a warning.
                    if (res.isEmpty()) {
                        continue;
                    }

                    try (InputStream in = res.get().method_14482()) {
                        BufferedImage decoded = Images.readSubsampled(in, maxWidth);

                        // A null from the decoder also skips the layer silently.
                        if (decoded == null) {
                            continue;
                        }

                        img = Images.toNative(decoded);
                    }

                    images.put(src, img);
                }

                out.add(new Prepared(src, props, img));
            } catch (Exception e) {
                SoulClient.LOGGER.warn("Skipping custom sky layer {}", id, e);
            }
        }

        return out;
    }

    /**
     * Releases every texture from the previous install, then uploads each distinct image once
     * under a numbered id and builds one Layer per entry. Images are keyed by the decoded image
     * object, which load shares per source path, so layers using the same image share a texture.
     */
    private static void install(List<Prepared> prepared) {
        class_1060 textures = class_310.method_1551().method_1531();
        REGISTERED.forEach(textures::method_4615);
        REGISTERED.clear();

        Map<class_1011, class_2960> uploaded = new HashMap<>();
        List<Layer> out = new ArrayList<>();

        for (Prepared p : prepared) {
            class_2960 tex = uploaded.get(p.image());

            if (tex == null) {
                // Numbering by map size yields custom_sky/0, custom_sky/1 and so on for successive
                // distinct images.
                tex = SoulClient.id("custom_sky/" + uploaded.size());
                textures.method_4616(tex, SoulTextures.smooth(tex::toString, p.image()));
                REGISTERED.add(tex);
                uploaded.put(p.image(), tex);
            }

            out.add(layer(tex, p.props()));
        }

        layers = List.copyOf(out);

        if (!layers.isEmpty()) {
            SoulClient.LOGGER.info("Custom sky: {} layer(s)", layers.size());
        }
    }

    /**
     * Builds a Layer from one properties file. Missing or malformed values fall back: blend to
     * ADD, axis to (0, 0, 1), speed to 1, weather to clear, and rotate to true unless the value is
     * exactly false.
     */
    private static Layer layer(class_2960 tex, Properties p) {
        Blend blend;
        try {
            blend = Blend.valueOf(p.getProperty("blend", "add").trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            blend = Blend.ADD;
        }

        int sfi = time(p.getProperty("startFadeIn"));
        int efi = time(p.getProperty("endFadeIn"));
        int efo = time(p.getProperty("endFadeOut"));
        int sfo = time(p.getProperty("startFadeOut"));

        // Without a complete fade schedule the layer is always shown.
        if (sfi < 0 || efi < 0 || efo < 0) {
            // All four become -1 together, which fade reads as always fully visible; only
            // startFadeOut may be omitted.
            sfi = efi = efo = sfo = -1;
        } else if (sfo < 0) {
            // The derived startFadeOut makes the fade-out last as long as the fade-in. Example:
            // startFadeIn 0, endFadeIn 1000, endFadeOut 12000 gives startFadeOut 11000.
            sfo = Math.floorMod(efo - Layer.span(sfi, efi), 24000);
        }

        Vector3f axis = new Vector3f(0, 0, 1);
        String[] a = p.getProperty("axis", "").trim().split("\\s+");

        if (a.length == 3) {
            try {
                axis.set(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            } catch (NumberFormatException ignored) {
            }
        }

        // A zero or near-zero axis cannot be normalized, so it falls back to the default.
        if (axis.lengthSquared() < 1.0E-6F) {
            axis.set(0, 0, 1);
        }

        axis.normalize();

        float speed = 1.0F;

        try {
            speed = Float.parseFloat(p.getProperty("speed", "1").trim());
        } catch (NumberFormatException ignored) {
        }

        // Padding with spaces lets contains match whole space-separated words, so a value such as
        // rain thunder sets two flags.
        String weather = " " + p.getProperty("weather", "clear").toLowerCase(Locale.ROOT) + " ";

        return new Layer(tex, blend, sfi, efi, sfo, efo,
                !"false".equalsIgnoreCase(p.getProperty("rotate", "true").trim()),
                speed, axis,
                weather.contains(" clear "), weather.contains(" rain "), weather.contains(" thunder "));
    }

    // Converts an "hh:mm" clock time to day ticks, where 06:00 is tick 0; -1 if missing or invalid.
    private static int time(String s) {
        if (s == null) {
            return -1;
        }

        String[] parts = s.trim().split(":");

        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            // Example: 18:30 is 18000 + 500 - 6000 = 12500, and 03:00 is -3000, wrapped to 21000.
            // Minutes use integer division, so one minute is 16 ticks.
            return Math.floorMod(h * 1000 + m * 1000 / 60 - 6000, 24000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static final Pattern NUMBER = Pattern.compile("(\\d+)\\.properties$");

    /**
     * Orders by the number right before .properties; names without one sort after all numbered
     * ones, and equal numbers fall back to full path order.
     */
    static int compareLayers(String a, String b) {
        Matcher ma = NUMBER.matcher(a);
        Matcher mb = NUMBER.matcher(b);

        int na = ma.find() ? Integer.parseInt(ma.group(1)) : Integer.MAX_VALUE;
        int nb = mb.find() ? Integer.parseInt(mb.group(1)) : Integer.MAX_VALUE;

        return na != nb ? Integer.compare(na, nb) : a.compareTo(b);
    }

    /**
     * Turns a source value into a resource path relative to the properties file. For
     * optifine/sky/world0/sky1.properties: none gives optifine/sky/world0/sky1.png, ./a.png gives
     * optifine/sky/world0/a.png, ~/b.png gives optifine/b.png, minecraft:textures/c.png gives
     * textures/c.png, and d.png gives optifine/sky/world0/d.png.
     */
    static String resolveSource(String propsPath, String source) {
        String dir = propsPath.substring(0, propsPath.lastIndexOf('/') + 1);

        // No source given: use the image named like the properties file.
        if (source == null || source.isBlank()) {
            String n = propsPath.substring(dir.length());
            return dir + n.substring(0, n.length() - ".properties".length()) + ".png";
        }

        String s = source.trim();

        if (s.startsWith("./")) {
            return dir + s.substring(2);
        }

        if (s.startsWith("~/")) {
            return "optifine/" + s.substring(2);
        }

        // Any namespace prefix up to the first colon is dropped.
        if (s.contains(":")) {
            s = s.substring(s.indexOf(':') + 1);
        }

        if (s.startsWith("assets/minecraft/")) {
            return s.substring("assets/minecraft/".length());
        }

        return s.contains("/") ? s : dir + s;
    }

    /**
     * Draws every visible layer in list order for the current frame. sunAngle is in radians;
     * dividing by a full turn gives the fraction of rotation that rotating layers apply, scaled by
     * their speed. Does nothing when no world is loaded, in any dimension other than the one
     * compared below, or when active is false.
     */
    public static void render(float sunAngle) {
        if (!active()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;

        if (level == null || level.method_27983() != class_1937.field_25179) {
            return;
        }

        float pt = mc.method_61966().method_60637(false);
        // floorMod keeps the day tick in 0..23999 even for a negative world time.
        int time = (int) Math.floorMod(level.method_8532(), 24000L);
        float rain = level.method_8430(pt);
        float thunder = level.method_8478(pt);
        float celestial = sunAngle / (float) (Math.PI * 2.0);

        if (box == null) {
            box = buildBox();
        }

        RenderSystem.class_5590 indices = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
        // Sequential index buffer with 36 indices, six for each of the six quads.
        GpuBuffer indexBuffer = indices.method_68274(36);
        class_276 target = mc.method_1522();

        for (Layer sky : layers) {
            float b = sky.fade(time) * sky.weather(rain, thunder);

            // Near-invisible layers are skipped so they cost no render pass.
            if (b <= 0.002F) {
                continue;
            }

            // Starts from the current model-view matrix turned a quarter turn about Y, then adds
            // the layer's spin about its axis.
            Matrix4f mv = new Matrix4f(RenderSystem.getModelViewMatrix())
                    .rotateY((float) Math.toRadians(-90.0F));

            if (sky.rotate()) {
                mv.rotate((float) (Math.PI * 2.0 * celestial * sky.speed()),
                        sky.axis().x, sky.axis().y, sky.axis().z);
            }

            // Brightness goes into alpha or color depending on how the blend mode uses them.
            Vector4f color = switch (sky.blend()) {
                case REPLACE, ALPHA, ADD -> new Vector4f(1.0F, 1.0F, 1.0F, b);
                // MULTIPLY blends with DST_COLOR and ONE_MINUS_SRC_ALPHA, so scaling both color
                // and alpha by b leaves the sky unchanged at b = 0.
                case MULTIPLY -> new Vector4f(b, b, b, b);
                // The remaining modes use color factors only, so b scales the color and alpha
                // stays 1.
                default -> new Vector4f(b, b, b, 1.0F);
            };

            GpuBufferSlice transform = RenderSystem.getDynamicUniforms()
                    .method_71106(mv, color, new Vector3f(), new Matrix4f());

            class_1044 tex = mc.method_1531().method_4619(sky.texture());

            // Each layer gets its own pass on the main target's color and depth attachments, and
            // the empty optionals keep their contents instead of clearing them.
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "SOUL custom sky",
                    target.method_71639(), OptionalInt.empty(),
                    target.method_71640(), OptionalDouble.empty())) {

                pass.setPipeline(pipeline(sky.blend()));

                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", transform);
                pass.bindTexture("Sampler0", tex.method_71659(), tex.method_75484());
                pass.setVertexBuffer(0, box);
                pass.setIndexBuffer(indexBuffer, indices.method_31924());
                pass.drawIndexed(0, 0, 36, 1);
            }
        }
    }

    /**
     * Built once per blend mode on first use and reused on later frames.
     */
    private static RenderPipeline pipeline(Blend blend) {
        return PIPELINES.computeIfAbsent(blend, CustomSky::createPipeline);
    }

    /**
     * Maps each blend mode to fixed-function factors on a position, texture and color pipeline.
     * Depth writes are off so the cube never hides later geometry, and culling is off so every
     * face draws when seen from inside.
     */
    private static RenderPipeline createPipeline(Blend mode) {
        BlendFunction function = switch (mode) {
            // REPLACE draws like ALPHA, with ordinary translucent blending.
            case REPLACE, ALPHA -> BlendFunction.TRANSLUCENT;
            case ADD -> new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE);
            case SUBTRACT -> new BlendFunction(SourceFactor.ONE_MINUS_DST_COLOR, DestFactor.ZERO);
            case MULTIPLY -> new BlendFunction(SourceFactor.DST_COLOR, DestFactor.ONE_MINUS_SRC_ALPHA);
            case DODGE -> new BlendFunction(SourceFactor.ONE, DestFactor.ONE);
            case BURN -> new BlendFunction(SourceFactor.ZERO, DestFactor.ONE_MINUS_SRC_COLOR);
            case SCREEN -> new BlendFunction(SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_COLOR);
            case OVERLAY -> new BlendFunction(SourceFactor.DST_COLOR, DestFactor.SRC_COLOR);
        };

        return RenderPipeline.builder(class_10799.field_60125)
                .withLocation(SoulClient.id("pipeline/custom_sky_" + mode.name().toLowerCase(Locale.ROOT)))
                .withVertexShader("core/position_tex_color")
                .withFragmentShader("core/position_tex_color")
                .withSampler("Sampler0")
                .withBlend(function)
                .withDepthWrite(false)
                .withCull(false)
                .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
                .build();
    }

    // Builds the sky cube; each face samples its cell of a 3x2 texture atlas.
    private static GpuBuffer buildBox() {
        Matrix4f base = new Matrix4f()
                .rotateX((float) Math.toRadians(90.0F))
                .rotateZ((float) Math.toRadians(-90.0F));

        // Atlas cell for each face, in faces order; cell n sits at column n % 3 and row n / 3.
        int[] sides = {4, 1, 0, 5, 2, 3};

        Matrix4f[] faces = {
                new Matrix4f(base),
                new Matrix4f(base).rotateX((float) Math.toRadians(90.0F)),
                new Matrix4f(base).rotateX((float) Math.toRadians(-90.0F)),
                new Matrix4f(base).rotateZ((float) Math.toRadians(90.0F)),
                new Matrix4f(base).rotateZ((float) Math.toRadians(180.0F)),
                new Matrix4f(base).rotateZ((float) Math.toRadians(270.0F))
        };

        // Small UV inset keeps neighbouring atlas cells from bleeding in.
        float inset = 0.0005F;

        // Room for 24 vertices, four per face.
        try (class_9799 bytes = class_9799.method_72201(24 * class_290.field_1575.getVertexSize())) {
            class_287 builder = new class_287(bytes, VertexFormat.class_5596.field_27382, class_290.field_1575);

            for (int i = 0; i < 6; i++) {
                int side = sides[i];

                float u0 = (side % 3) / 3.0F + inset;
                // Example: side 4 gives u from 1/3 to 2/3 and v from 0.5 to 1, each edge moved
                // inward by the inset.
                float v0 = (side / 3) / 2.0F + inset;
                float u1 = (side % 3 + 1) / 3.0F - inset;
                float v1 = (side / 3 + 1) / 2.0F - inset;

                Matrix4f m = faces[i];

                // Each face is the same quad at y = -100 transformed by that face's matrix; color
                // -1 is opaque white in packed ARGB, so the vertex color adds no tint.
                builder.method_22918(m, -100.0F, -100.0F, -100.0F).method_22913(u0, v0).method_39415(-1);
                builder.method_22918(m, -100.0F, -100.0F, 100.0F).method_22913(u0, v1).method_39415(-1);
                builder.method_22918(m, 100.0F, -100.0F, 100.0F).method_22913(u1, v1).method_39415(-1);
                builder.method_22918(m, 100.0F, -100.0F, -100.0F).method_22913(u1, v0).method_39415(-1);
            }

            try (class_9801 mesh = builder.method_60800()) {
                return RenderSystem.getDevice().createBuffer(() -> "SOUL custom sky box",
                        32, mesh.method_60818());
            }
        }
    }
}
