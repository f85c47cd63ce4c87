package com.cynevel.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.cosmetic.CosmeticLayer;
import com.cynevel.client.gui.Backdrops;
import com.cynevel.client.gui.SoulMenuScreen;
import com.cynevel.client.gui.TextureScreen;
import com.cynevel.client.gui.TitleBrand;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.module.modules.ClientSettingsModule;
import com.cynevel.client.module.modules.HitboxModule;
import com.cynevel.client.module.modules.KillSoundsModule;
import com.cynevel.client.module.modules.MotionBlurModule;
import com.cynevel.client.module.modules.ReachComboModule;
import com.cynevel.client.module.modules.SpotifyModule;
import com.cynevel.client.texture.CustomSky;
import com.cynevel.client.texture.TextureLibrary;
import com.cynevel.client.util.Theme;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1007;
import net.minecraft.class_11719;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_7077;
import net.minecraft.class_8219;
import net.minecraft.class_8662;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point: registers key bindings, events, the client command and
 * the title-screen tweaks.
 */
public class SoulClient implements ClientModInitializer {

    /**
     * Namespace for every identifier built by id(), including the HUD element and the key
     * category.
     */
    public static final String MOD_ID = "soul";
    public static final String NAME = "SOUL";
    /**
     * Shared logger; Community also logs through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(NAME);

    /**
     * Set once in onInitializeClient and read every tick by the end-of-tick handler; null until
     * initialisation has run.
     */
    public static class_304 menuKey;
    public static class_304 texturesKey;

    /**
     * Combines MOD_ID as the namespace with the given path, so id("hud") and id("main") share the
     * mod's namespace.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Runs the set-up steps in a fixed order: subsystems are initialised first, then keys and
     * callbacks are registered. The callbacks only fire later, during play.
     */
    @Override
    public void onInitializeClient() {
        ModuleManager.init();
        SoulConfig.load();
        TextureLibrary.init();
        Backdrops.prepare(Theme.current());
        CustomSky.register();

        // Both key bindings are placed in this one category built from id("main").
        class_304.class_11900 category = class_304.class_11900.method_74698(id("main"));
        // Defaults to Right Shift.
        menuKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.soul.menu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_SHIFT, category));
        // Defaults to K.
        texturesKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.soul.textures", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, category));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops so that every press queued since the last tick is drained, not just one.
            while (menuKey.method_1436()) {
                // A press is ignored while any screen is already shown, so it never replaces an
                // open screen.
                if (client.field_1755 == null) client.method_1507(new SoulMenuScreen());
            }
            while (texturesKey.method_1436()) {
                // TextureScreen gets a null parent here, unlike the title-screen path, which
                // passes the screen it came from.
                if (client.field_1755 == null) client.method_1507(new TextureScreen(null));
            }
            // Runs after key handling on every client tick, including ticks where a screen was
            // just opened.
            ModuleManager.tick(client);
            TextureLibrary.tick(client);
            DebugShot.tick(client);
        });

        // Config is written here when the client shuts down.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> SoulConfig.save());

        // Appended after the HUD elements already registered, drawing whatever ModuleManager
        // renders.
        HudElementRegistry.addLast(id("hud"), (graphics, delta) -> ModuleManager.renderHud(graphics));

        WorldRenderEvents.AFTER_ENTITIES.register(HitboxModule::render);

        // `/motionblur <0-100>` sets the motion blur strength.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The argument bounds reject values outside 0 to 100 before executes runs, so
            // MotionBlurModule.command only sees valid percentages. Its return value becomes the
            // command's result.
            dispatcher.register(ClientCommandManager.literal("motionblur")
                    .then(ClientCommandManager.argument("percent", IntegerArgumentType.integer(0, 100))
                            .executes(ctx -> {
                                int percent = IntegerArgumentType.getInteger(ctx, "percent");
                                ctx.getSource()
                                        .sendFeedback(class_2561.method_43470("Motion Blur: " + percent + "%"));
                                return MotionBlurModule.command(percent);
                            })));
        });

        // cosmetics layer on player renderers
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            // Only renderers that are class_1007 instances get the cosmetic layer; all others are
            // left untouched.
            if (renderer instanceof class_1007<?> avatar) helper.register(new CosmeticLayer(avatar));
        });

        // client-side attack hooks for kill sounds and reach/combo tracking
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Both hooks run only when this check passes.
            if (level.method_8608()) {
                // Kill sounds track only targets of type class_1657, while reach/combo tracking
                // sees every attacked entity.
                if (entity instanceof class_1657 target) KillSoundsModule.onAttack(target);
                ReachComboModule.onAttack(entity);
            }
            // The same result is returned on every path, so these hooks only observe the attack
            // and never change its outcome.
            return class_1269.field_5811;
        });

        // game chat lines feed kill detection
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages are skipped; only regular chat lines reach kill detection.
            if (!overlay) KillSoundsModule.onChat(message.getString());
        });

        // clicks in the chat screen go to the Spotify widget first
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
            // A listener is added on each chat-screen init. Returning false from an allow-click
            // event cancels the click, so a click the Spotify widget handles (handleClick true)
            // never reaches the chat screen.
            if (screen instanceof class_408) ScreenMouseEvents.allowMouseClick(screen).register(
                    (s, click) -> !SpotifyModule.handleClick(click.comp_4798(), click.comp_4799()));
        });

        // re-skin the vanilla title menu: swap the Realms button for the SOUL menu
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
            if (!(screen instanceof class_442)) return;
            // The entries are replaced in place with set, so a new widget takes the old one's
            // index in the screen's button list.
            List<class_339> buttons = Screens.getButtons(screen);
            for (int i = 0; i < buttons.size(); i++) {
                class_339 widget = buttons.get(i);
                if (widget instanceof class_8662) {
                    widget.field_22764 = false;   // hide the icon buttons
                } else if (widget instanceof class_7077 textButton) {
                    // the copyright line: restyled and pinned to the bottom-right corner
                    String text = textButton.method_25369().getString();
                    // Copies the client-typeface label and tints it grey (0xA0A0A8).
                    class_2561 label = clientLabel(text).method_27661().method_27694(st -> st.method_36139(0xA0A0A8));
                    int labelWidth = client.field_1772.method_27525(label);
                    // Pinned 6 px from the right edge and 12 px from the bottom. For example, a
                    // 320-wide, 240-high screen with a 100 px label puts it at x 214, y 228.
                    // Clicking opens class_8219 with the title screen as its parent.
                    buttons.set(i, new class_7077(screen.field_22789 - labelWidth - 6, screen.field_22790 - 12,
                            labelWidth, 10, label, btn -> client.method_1507(new class_8219(screen)),
                            client.field_1772));
                } else if (widget instanceof class_4185 button) {
                    // Matched by translation key rather than displayed text, so the swap works in
                    // any language.
                    if (button.method_25369().method_10851() instanceof class_2588 t
                            && t.method_11022().equals("menu.online")) {
                        // The replacement copies the old button's x, y, width and height, so the
                        // layout is unchanged.
                        class_4185 mods = class_4185.method_46430(clientLabel("SOUL Mods"),
                                        btn -> client.method_1507(new SoulMenuScreen(screen)))
                                .method_46434(button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364())
                                .method_46431();
                        buttons.set(i, mods);
                    } else if (!button.method_25369().getString().isEmpty()) {
                        // every button keeps its place and size; only the label gets the
                        // client typeface
                        button.method_25355(clientLabel(button.method_25369().getString()));
                    }
                }
            }
            // Receives the list after every swap above.
            TitleBrand.addWidgets(screen, buttons);
        });

        LOGGER.info("{} Client initialised", NAME);
    }

    /**
     * {@code s} in the client typeface, or plain text when the typeface isn't
     * available.
     */
    public static class_2561 clientLabel(String s) {
        // clientFont(false) may give null, in which case the label falls back to plain text with
        // no style.
        class_11719 font = ClientSettingsModule.clientFont(false);
        return font == null
                ? class_2561.method_43470(s)
                : class_2561.method_43470(s).method_27694(st -> st.method_27704(font).method_75861());
    }
}
