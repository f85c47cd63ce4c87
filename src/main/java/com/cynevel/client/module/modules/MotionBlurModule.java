package com.cynevel.client.module.modules;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.cynevel.client.SoulClient;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import java.util.OptionalInt;

import net.minecraft.class_10789;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**<p><b>GPU motion blur.</b></p>
 *
 * <p>Every frame we keep the previous image and blend it over the new one, so moving quickly
 * leaves an afterimage. This is one fullscreen pass with a custom shader.</p>
 */
public class MotionBlurModule extends com.cynevel.client.module.Module {

    private final Setting.Number strength = setting(new Setting.Number("strength", "Strength", 50, 1, 99, 1).suffix("%"))
            .hint("Or type /motionblur <percent>.");
    private final Setting.Bool onlyMoving = setting(new Setting.Bool("only_moving", "Only while turning", false))
            .hint("Off blurs all the time, like the original mod.");

    private static RenderPipeline pipeline;

    /** Frame history we blend with. Resized by hand when the main framebuffer changes size. */
    private class_6367 history;
    private boolean primed;
    private float lastYaw, lastPitch;
    private float turning;
    private long lastFrame;

    public MotionBlurModule() {
        super("motionblur", "Motion Blur", "Smooth motion blur.", Category.VISUAL, false);
    }

    /**
     * Freeing the history frees its GPU memory; the next enable rebuilds it and starts unprimed.
     */
    @Override protected void onDisable() {
        if (history != null) history.method_1238();
        history = null;
        primed = false;
        lastFrame = 0;
        turning = 0;
    }

    private static RenderPipeline pipeline() {
        if (pipeline == null) pipeline = RenderPipeline.builder()
                .withLocation(SoulClient.id("pipeline/motion_blur"))
                .withVertexShader("core/screenquad")
                .withFragmentShader(SoulClient.id("core/motion_blur"))
                .withSampler("InSampler")
                .withUniform("DynamicTransforms", class_10789.field_60031)
                .withBlend(BlendFunction.TRANSLUCENT)
                .withDepthWrite(false)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withColorWrite(true, false)
                .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                .build();
        return pipeline;
    }

    /** Applies the blur once the world has been drawn. */
    public static void afterWorld() {
        MotionBlurModule m = ModuleManager.get(MotionBlurModule.class);
        if (m != null && m.isEnabled()) m.apply();
    }

    private void apply() {
        class_310 mc = class_310.method_1551();
        // Without a world the history is marked stale so old frames are not blended in after
        // rejoining.
        if (mc.field_1687 == null || mc.field_1724 == null) { primed = false; lastFrame = 0; return; }

        long now = System.nanoTime();
        // The frame time is clamped to 0.1 ms..100 ms, and the first frame assumes 60 fps and
        // starts from the camera's own angles, so hitches or a fresh start give no huge turning speed.
        if (lastFrame == 0) { lastYaw = mc.field_1724.method_36454(); lastPitch = mc.field_1724.method_36455(); }
        float dt = lastFrame == 0 ? 1 / 60f : Math.max(1e-4f, Math.min(1 / 10f, (now - lastFrame) / 1e9f));
        lastFrame = now;

        // Track how fast the camera is turning; feed that to the shader as "how blurry right now".
        float yaw = mc.field_1724.method_36454(), pitch = mc.field_1724.method_36455();
        // Speed is in degrees per second of yaw plus pitch; 150 deg/s or more counts as full
        // turning.
        float speed = (Math.abs(yaw - lastYaw) + Math.abs(pitch - lastPitch)) / dt;
        lastYaw = yaw;
        lastPitch = pitch;
        float want = Math.min(1f, speed / 150f);
        // Fast attack, slow release, so the blur does not flicker on jittery input.
        turning = Math.max(want, turning * (float) Math.exp(-dt * 8f));

        // Strength is capped at 99% so the previous frame never fully replaces the new one.
        float s = Math.min(strength.f(), 99f) / 100f * (onlyMoving.on() ? turning : 1f);

        applyPasses(mc, s);
    }

    /** Entry point for the /motionblur command. A strength of 0 turns it off. */
    public static int command(int percent) {
        MotionBlurModule m = ModuleManager.get(MotionBlurModule.class);
        if (m == null) return 0;
        // Zero or a negative value only disables; the stored strength is left as it was.
        if (percent <= 0) m.setEnabled(false);
        else { m.strength.set((double) percent); m.setEnabled(true); }
        SoulConfig.save();
        return percent;
    }

    private void applyPasses(class_310 mc, float s) {
        class_276 main = mc.method_1522();
        if (main.method_30277() == null) return;
        int w = main.field_1482, h = main.field_1481;

        if (history == null) history = new class_6367("SOUL motion blur", w, h, false);
        // A resized history holds no valid image, so blending waits one frame.
        if (history.field_1482 != w || history.field_1481 != h) {
            history.method_1234(w, h);
            primed = false;
        }

        // The first frame after a reset only fills the history; blends under 1% are skipped.
        if (primed && s > 0.01f) {
            // alpha = how much of the previous frame is laid over this one. Higher means a longer smear.
            GpuBufferSlice transform = RenderSystem.getDynamicUniforms().method_71106(new Matrix4f(),
                    new Vector4f(1, 1, 1, s), new Vector3f(), new Matrix4f());

            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                    .createRenderPass(() -> "SOUL motion blur", main.method_71639(), OptionalInt.empty())) {
                pass.setPipeline(pipeline());
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("DynamicTransforms", transform);
                pass.bindTexture("InSampler", history.method_71639(),
                        RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST));
                pass.draw(0, 3);
            }
        }

        // Always refresh the history with this frame so the next one has something to blend with.
        RenderSystem.getDevice().createCommandEncoder()
                .copyTextureToTexture(main.method_30277(), history.method_30277(), 0, 0, 0, 0, 0, w, h);
        primed = true;
    }
}
