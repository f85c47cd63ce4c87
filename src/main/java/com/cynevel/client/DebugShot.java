package com.cynevel.client;

import com.cynevel.client.gui.SoulMenuScreen;

import java.nio.file.Files;
import java.nio.file.Path;

/** Dev-only UI verifier: while a marker file exists in the game dir, walks the GUI through a
 *  scripted scenario and screenshots each screen. Inert for normal use. */
public final class DebugShot {
    /**
     * Tick counter for the default soul_debug_shot scenario. 0 means it has not started.
     */
    private static int shotTicks;
    private static SoulMenuScreen menu;
    private static int oldGui;

    /** Tick counter shared by the scenario runners. */
    private static int ticks;
    /** Module enabled states saved before a sweep, restored afterwards. */
    private static boolean[] wasEnabled;

    /**
     * Tick counter for load(). It starts at launch, independent of ticks.
     */
    private static int loadTicks;

    private static void world(net.minecraft.class_310 mc) {
        // The world is created once, then the method returns. Later ticks do nothing until both
        // the player and the world exist, so the tick counts below start in-world.
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            ticks = 1;
            mc.method_41735().method_57784("New World", () -> {});
            return;
        }
        if (ticks == 0 || mc.field_1724 == null || mc.field_1687 == null) return;
        ticks++;
        com.cynevel.client.module.modules.CosmeticsModule cos = com.cynevel.client.module.modules.CosmeticsModule.get();
        com.cynevel.client.module.Module cross = com.cynevel.client.module.ModuleManager.byId("crosshair");
        com.cynevel.client.module.Module blur = com.cynevel.client.module.ModuleManager.byId("motionblur");
        switch (ticks) {
            case 60 -> { mc.method_1507(null); cos.cape.set("Void"); cos.trail.set("Sparkles");
                mc.field_1690.method_31043(net.minecraft.class_5498.field_26665); }
            case 100 -> shot(mc, 11);
            case 102 -> cos.cape.set("Ember");
            case 120 -> shot(mc, 12);
            case 122 -> { mc.field_1690.method_31043(net.minecraft.class_5498.field_26664);
                cross.setEnabled(true); ((com.cynevel.client.setting.Setting.Mode) cross.settingById("style")).set("Custom"); }
            case 150 -> shot(mc, 13);
            case 152 -> { blur.setEnabled(true); ((com.cynevel.client.setting.Setting.Number) blur.settingById("strength")).set(90.0);
                ((com.cynevel.client.setting.Setting.Bool) blur.settingById("only_moving")).set(false); }
            default -> { }
        }
        // Spins the player 25 degrees a tick during ticks 153–174, so the motion-blur shot at 172
        // is taken while turning.
        if (ticks > 152 && ticks < 175) mc.field_1724.method_36456(mc.field_1724.method_36454() + 25f);
        if (ticks == 172) shot(mc, 14);
        if (ticks == 180) { blur.setEnabled(false); cross.setEnabled(false); cos.cape.set("None"); cos.trail.set("None"); }

        java.util.List<com.cynevel.client.module.Module> mods = com.cynevel.client.module.ModuleManager.all();
        // The states are recorded before anything is changed, so the restore at end puts each
        // module back exactly as it was.
        if (ticks == 182) { // enable every module except FPS boost, remembering the previous states
            wasEnabled = new boolean[mods.size()];
            for (int i = 0; i < mods.size(); i++) {
                wasEnabled[i] = mods.get(i).isEnabled();
                if (!mods.get(i).id.equals("fpsboost")) mods.get(i).setEnabled(true);
            }
        }
        if (ticks == 230) { shot(mc, 15); }
        if (ticks == 232) mc.field_1690.method_31043(net.minecraft.class_5498.field_26666);
        if (ticks == 260) shot(mc, 16);
        if (ticks == 262) { mc.field_1690.method_31043(net.minecraft.class_5498.field_26664);
            menu = new SoulMenuScreen(null); mc.method_1507(menu); }

        // One module every third tick, starting at 280. The index is (ticks - 280) / 3. With 5
        // modules, the settings screens open at 280, 283, 286, 289 and 292, and end is 295.
        if (ticks >= 280 && ticks < 280 + mods.size() * 3 && (ticks - 280) % 3 == 0) {
            com.cynevel.client.module.Module m = mods.get((ticks - 280) / 3);
            // Hidden modules get no settings screen. The crosshair shot still fires on its tick.
            if (!m.hidden()) { mc.method_1507(menu.openSettings(m)); menu.reopen(); }
            if (m.id.equals("crosshair")) shot(mc, 17);
        }
        int end = 280 + mods.size() * 3;
        if (ticks == end) {
            // Restores the states saved at tick 182. wasEnabled is only filled there, so this step
            // depends on that earlier tick having run.
            for (int i = 0; i < mods.size(); i++) mods.get(i).setEnabled(wasEnabled[i]);
            mc.method_1507(null);
        }
        if (ticks == end + 10) mc.method_1592();
    }

    /** Inventory scaling: shots the inventory screen at container scale 1.5, at 0.75 and with
     *  the module off. */
    private static void inv(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            ticks = 1;
            mc.method_41735().method_57784("New World", () -> {});
            return;
        }
        if (ticks == 0 || mc.field_1724 == null || mc.field_1687 == null) return;
        ticks++;
        com.cynevel.client.module.Module inv = com.cynevel.client.module.ModuleManager.byId("invscale");
        switch (ticks) {
            case 60 -> { inv.setEnabled(true);
                ((com.cynevel.client.setting.Setting.Number) inv.settingById("container")).set(1.5);
                mc.method_1507(new net.minecraft.class_490(mc.field_1724)); }
            case 90 -> shot(mc, 21);
            case 92 -> { ((com.cynevel.client.setting.Setting.Number) inv.settingById("container")).set(0.75);
                mc.method_1507(new net.minecraft.class_490(mc.field_1724)); }
            case 120 -> shot(mc, 22);
            case 122 -> { inv.setEnabled(false); mc.method_1507(new net.minecraft.class_490(mc.field_1724)); }
            case 150 -> shot(mc, 23);
            case 160 -> mc.method_1592();
        }
    }

    /** Cosmetic previews (cape/wings/halo/hat) from third person. */
    private static void cape(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            ticks = 1;
            mc.method_41735().method_57784("New World", () -> {});
            return;
        }
        if (ticks == 0 || mc.field_1724 == null || mc.field_1687 == null) return;
        ticks++;
        com.cynevel.client.module.modules.CosmeticsModule cos = com.cynevel.client.module.modules.CosmeticsModule.get();

        // Overrides the body yaw every tick from 60 to 139. From tick 100 the offset is 80
        // degrees, so shots 32 and 33 show the body turned.
        if (ticks >= 60 && ticks < 140) mc.field_1724.field_6283 = mc.field_1724.method_36454() + (ticks >= 100 ? 80 : 0); // turn the body for the later shots
        switch (ticks) {
            case 60 -> { mc.method_1507(null); cos.cape.set("Midnight"); cos.wings.set("Angel"); cos.halo.set("Angelic");
                cos.hat.set("Crown"); mc.field_1690.method_31043(net.minecraft.class_5498.field_26665); }
            case 90 -> shot(mc, 31);
            case 92 -> { cos.cape.set("Royal"); cos.wings.set("Demon"); cos.halo.set("Blood"); cos.hat.set("Horns"); }
            case 120 -> shot(mc, 32);
            case 122 -> { cos.cape.set("None"); cos.wings.set("Butterfly"); cos.halo.set("Void"); cos.hat.set("Witch Hat");
                mc.field_1690.method_31043(net.minecraft.class_5498.field_26666); }
            case 138 -> shot(mc, 33);
            case 140 -> { cos.wings.set("None"); cos.halo.set("None"); cos.hat.set("None");
                mc.field_1690.method_31043(net.minecraft.class_5498.field_26664); }
            case 150 -> mc.method_1592();
        }
    }

    /** Cycle the client themes on the main menu, shooting each, then restore Black & White. */
    private static void bg(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) { ticks = 1; }
        if (ticks == 0) return;
        ticks++;
        com.cynevel.client.module.modules.ClientSettingsModule cs = com.cynevel.client.module.modules.ClientSettingsModule.get();
        String[] themes = {"Black & White", "Rukia", "Ulquiorra", "Zabimaru"};
        // ticks is 2 on the first counted tick, so ticks - 2 starts each theme at phase 0. For example, ticks
        // = 138 gives step 1, phase 66, which shoots soul_ui_42 with "Rukia" showing. Step 4
        // restores the first theme and quits 10 ticks later.
        int step = (ticks - 2) / 70;              // 70 ticks per theme, shot just before the switch
        int phase = (ticks - 2) % 70;
        if (step < themes.length) {
            if (phase == 0) cs.theme.set(themes[step]);
            if (phase == 66) shot(mc, 41 + step);
        } else if (step == themes.length && phase == 0) {
            cs.theme.set("Black & White");    // back to Black & White
        } else if (step == themes.length && phase == 10) {
            mc.method_1592();
        }
    }

    /** Shot the loading overlay and the main menu. */
    private static void load(net.minecraft.class_310 mc) {
        // loadTicks counts every tick from launch, not just menu ticks. So the overlay shot is taken on
        // the 25th tick, and only if loading is still in progress then.
        loadTicks++;
        if (loadTicks == 25 && mc.method_18506() != null) shot(mc, 51); // loading overlay mid-load
        // ticks only advances while the main menu is showing with no overlay.
        if (mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            ticks++;
            if (ticks == 30) shot(mc, 52); // main menu
            if (ticks == 40) mc.method_1592();
        }
    }

    /** Step the Spotify layout carousel one layout every 25 ticks, shooting each. */
    private static void spotify(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) { ticks = 1; }
        if (ticks == 0) return;
        ticks++;
        com.cynevel.client.module.Module sp = com.cynevel.client.module.ModuleManager.byId("spotify");
        com.cynevel.client.setting.Setting.Mode layout = (com.cynevel.client.setting.Setting.Mode) sp.settingById("layout");
        String[] all = {"Full", "Now Playing", "Vinyl", "Compact", "Pill", "Minimal"};
        if (ticks == 20) {
            sp.setEnabled(true); // open the HUD editor over the menu screen
            mc.method_1507(new com.cynevel.client.gui.HudEditorScreen(new SoulMenuScreen(mc.field_1755)));
        }
        // The ticks >= 30 guard is needed because Java division truncates toward zero. Ticks 6–29 also
        // give step 0 here.
        int step = (ticks - 30) / 25;
        if (ticks >= 30 && step < all.length) {
            // Each layout is shown for 25 ticks and shot at offset 22, after the switch has
            // rendered. Step 6 (from ticks = 180) resets the layout to "Full" and quits.
            if ((ticks - 30) % 25 == 0) layout.set(all[step]);
            if ((ticks - 30) % 25 == 22) shot(mc, 61 + step);
        }
        if (step == all.length) { layout.set("Full"); mc.method_1592(); }
    }

    /**
     * Kept after tick 20 so the later debug(1) and debug(2) calls reach the same screen.
     */
    private static com.cynevel.client.gui.TextureEditorScreen editor;

    /** Open the sword texture editor and shot it at three debug stages. */
    private static void editor(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) { ticks = 1; }
        if (ticks == 0) return;
        ticks++;
        switch (ticks) {
            case 20 -> { var ts = new com.cynevel.client.gui.TextureScreen(new SoulMenuScreen(mc.field_1755));
                editor = new com.cynevel.client.gui.TextureEditorScreen(ts, com.cynevel.client.texture.StyleCollection.SWORD,
                        com.cynevel.client.texture.TextureLibrary.active(com.cynevel.client.texture.StyleCollection.SWORD));
                mc.method_1507(editor); }
            case 40 -> shot(mc, 71);
            case 42 -> editor.debug(1);
            case 60 -> shot(mc, 72);
            case 62 -> editor.debug(2);
            case 160 -> shot(mc, 73);
            case 170 -> mc.method_1592();
        }
    }

    /** Apply the first built-in crystal pack, wait until it is downloaded, screenshot the
     *  texture screen, unapply it and quit. */
    private static void download(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) { ticks = 1; }
        if (ticks == 0) return;
        ticks++;
        var c = com.cynevel.client.texture.StyleCollection.CRYSTAL;
        if (ticks == 10) {
            var p = com.cynevel.client.texture.TextureLibrary.in(c).stream()
                    .filter(s -> s.builtin()).findFirst().orElse(null);
            com.cynevel.client.SoulClient.LOGGER.info("SOULDBG applying {}", p == null ? "nothing" : p.id());
            com.cynevel.client.texture.TextureLibrary.apply(c, p);
            mc.method_1507(new com.cynevel.client.gui.TextureScreen(null));
        }
        // Polls every 20 ticks. It shoots only when the active pack is downloaded and the library
        // is no longer busy.
        if (ticks > 10 && ticks % 20 == 0) {
            var a = com.cynevel.client.texture.TextureLibrary.active(c);
            var got = com.cynevel.client.texture.TextureLibrary.downloaded(a);
            com.cynevel.client.SoulClient.LOGGER.info("SOULDBG t={} downloaded={} busy={}", ticks, got,
                    com.cynevel.client.texture.TextureLibrary.busy());
            if (got && !com.cynevel.client.texture.TextureLibrary.busy()) {
                shot(mc, 81);
                com.cynevel.client.texture.TextureLibrary.apply(c, null);
                // Jumping far ahead makes the ticks == 100030 check below fire 30 ticks later. ticks ==
                // 600 is a cap that quits even if the download never finishes.
                ticks = 100000; // done: quit 30 ticks later
            }
        }
        if (ticks == 100030 || ticks == 600) mc.method_1592();
    }

    /** Community flow: publish a test pack and a preset, open the community list, install the
     *  first listing and shoot the results. */
    private static void community(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) { ticks = 1; }
        if (ticks == 0) return;
        ticks++;
        org.slf4j.Logger log = com.cynevel.client.SoulClient.LOGGER;
        switch (ticks) {
            case 10 -> { // copy a cached pack in as a custom one, then publish it and a preset
                try {
                    // A failed copy is only logged. The scan and publish still run, and byId may
                    // then find nothing.
                    Path src = com.cynevel.client.texture.TextureLibrary.root().resolve("cache").resolve("crystal_aqua.zip");
                    java.nio.file.Files.copy(src, com.cynevel.client.texture.TextureLibrary.customDir().resolve("crystal_my_aqua_test.zip"),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) { log.warn("SOULDBG copy failed", e); }
                com.cynevel.client.texture.TextureLibrary.scan();
                var p = com.cynevel.client.texture.TextureLibrary.byId("custom/crystal_my_aqua_test");
                log.info("SOULDBG publishing {}", p);
                com.cynevel.client.community.Community.publish(p, "Sky Aqua", e -> log.info("SOULDBG pack publish -> {}", e));
                com.cynevel.client.config.Presets.save("Clean PvP");
                // orElseThrow fails this tick if the save did not produce a preset with that name.
                var pr = com.cynevel.client.config.Presets.list().stream().filter(x -> x.name().equals("Clean PvP")).findFirst().orElseThrow();
                com.cynevel.client.community.Community.publish(pr, "Minimal HUD, motion blur", e -> log.info("SOULDBG preset publish -> {}", e));
            }
            case 60 -> {
                com.cynevel.client.community.Community.refresh();
                mc.method_1507(new com.cynevel.client.gui.TextureScreen(null)
                        .debugCommunity(com.cynevel.client.texture.StyleCollection.CRYSTAL));
            }
            case 90 -> { // install the first listing
                var l = com.cynevel.client.community.Community.packs(com.cynevel.client.texture.StyleCollection.CRYSTAL);
                // Install is skipped when the listing is null or empty.
                if (l != null && !l.isEmpty())
                    com.cynevel.client.community.Community.install(l.get(0), e -> log.info("SOULDBG install -> {} active={}", e,
                            com.cynevel.client.texture.TextureLibrary.active(com.cynevel.client.texture.StyleCollection.CRYSTAL)));
            }
            case 110 -> shot(mc, 91);
            case 112 -> { menu = new SoulMenuScreen(mc.field_1755);
                mc.method_1507(menu); menu.debugStep(3); }
            case 150 -> shot(mc, 92);
            case 160 -> mc.method_1592();
        }
    }

    /**
     * The number of reloads started so far, and the reload state described on reload().
     */
    private static int reloads;
    private static long reloadStart;

    /** Log the startup time, then time three resource reloads and quit. A negative
     *  reloadStart holds the start time of the running reload. */
    private static void reload(net.minecraft.class_310 mc) {
        // 0 means idle before startup. It is set to 1 once the main menu is up with no overlay.
        if (reloads == 3 && reloadStart == 0) return; // fully finished
        if (reloads == 0 && reloadStart == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            com.cynevel.client.SoulClient.LOGGER.info("SOULDBG startup done at {} ms uptime",
                    java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime());
            reloadStart = 1;
            return;
        }
        if (reloadStart == 0) return;
        // The value 1 means the first reload has not started yet. A negative value means a reload
        // is running, and it counts as finished once the overlay is gone. The reloads == 3 check
        // comes after the log line, so the third duration is still logged before quitting.
        if (reloadStart == 1 || (reloadStart < 0 && mc.method_18506() == null)) {
            if (reloadStart < 0) com.cynevel.client.SoulClient.LOGGER.info("SOULDBG reload {} took {} ms", reloads, System.currentTimeMillis() + reloadStart);
            if (reloads == 3) { mc.method_1592(); return; }
            reloads++;
            // A running reload is marked by storing the negated start time. For example, a start
            // at 5000 ms is stored as -5000. When the reload ends at 5320 ms, 5320 + (-5000) logs
            // 320 ms. The values 0 and 1 are reserved states, and a real timestamp negated is
            // never either of them.
            reloadStart = -System.currentTimeMillis();
            mc.method_1521(); // resource reload
        }
    }

    /** Create a world, enable every module except FPS boost, time three in-world reloads,
     *  shoot, restore the module states and quit. */
    private static void worldReload(net.minecraft.class_310 mc) {
        if (ticks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) {
            ticks = 1;
            mc.method_41735().method_57784("New World", () -> {});
            return;
        }
        if (ticks == 0 || mc.field_1724 == null || mc.field_1687 == null) return;
        // The counter is frozen while an overlay is up. Because of that, cases 61, 91 and 121 run
        // on the first tick after the reload clears, and the logged time covers the whole reload.
        if (mc.method_18506() != null) return; // wait while a reload overlay is up
        ticks++;
        java.util.List<com.cynevel.client.module.Module> mods = com.cynevel.client.module.ModuleManager.all();
        switch (ticks) {
            case 40 -> {
                wasEnabled = new boolean[mods.size()];                 // everything on except FPS boost
                for (int i = 0; i < mods.size(); i++) { wasEnabled[i] = mods.get(i).isEnabled();
                    if (!mods.get(i).id.equals("fpsboost")) mods.get(i).setEnabled(true); }
                mc.method_1507(null);
            }
            case 60, 90, 120 -> {                                // three live reloads, timed per step
                // Here the start time is stored positive, unlike the negated form used in
                // reload(). That is fine because the two runners never run in the same launch.
                reloadStart = System.currentTimeMillis();
                mc.method_1521();
            }
            case 61, 91, 121 -> com.cynevel.client.SoulClient.LOGGER.info("SOULDBG in-world reload took {} ms", System.currentTimeMillis() - reloadStart);
            case 140 -> shot(mc, 95);
            // wasEnabled holds the states saved at tick 40. The restore relies on ModuleManager.all()
            // returning the modules in the same order both times.
            case 150 -> { for (int i = 0; i < mods.size(); i++) mods.get(i).setEnabled(wasEnabled[i]); }
            case 160 -> mc.method_1592();
        }
    }

    public static void tick(net.minecraft.class_310 mc) {
        // The first marker file found wins, so only one scenario runs per launch. This matters
        // because ticks, wasEnabled, menu and reloadStart are static fields shared by several runners.
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_worldreload"))) { worldReload(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_reload"))) { reload(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_community"))) { community(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_dl"))) { download(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_editor"))) { editor(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_spotify"))) { spotify(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_load"))) { load(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_bg"))) { bg(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_cape"))) { cape(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_inv"))) { inv(mc); return; }
        if (Files.exists(mc.field_1697.toPath().resolve("soul_debug_world"))) { world(mc); return; }
        if (!Files.exists(mc.field_1697.toPath().resolve("soul_debug_shot"))) return;
        // The default scenario starts its own counter shotTicks on the first tick the main menu shows
        // without an overlay.
        if (shotTicks == 0 && mc.field_1755 instanceof net.minecraft.class_442 && mc.method_18506() == null) shotTicks = 1;
        if (shotTicks == 0) return;
        shotTicks++;
        switch (shotTicks) {
            case 40 -> shot(mc, 1);                                                   // vanilla main menu
            // The same menu instance is reused by later steps that call reopen() and debugStep().
            case 42 -> { menu = new SoulMenuScreen(mc.field_1755); mc.method_1507(menu); } // our screen
            case 80 -> shot(mc, 2);
            case 82 -> { mc.method_1507(menu.openSettings(com.cynevel.client.module.ModuleManager.byId("spotify"))); menu.reopen();
                         ((com.cynevel.client.setting.Setting.Mode) com.cynevel.client.module.ModuleManager.byId("spotify").settingById("layout"))
                             .set("Now Playing"); }
            case 110 -> shot(mc, 3);                                                  // spotify settings, Now Playing layout
            case 112 -> { ((com.cynevel.client.setting.Setting.Mode) com.cynevel.client.module.ModuleManager.byId("spotify").settingById("layout"))
                             .set("Full"); menu.debugStep(5); }
            case 140 -> shot(mc, 4);
            case 142 -> mc.method_1507(new com.cynevel.client.gui.HudEditorScreen(menu));
            case 170 -> shot(mc, 5);                                                  // HUD editor
            // The previous GUI scale is saved so tick 202 can restore it after the shot.
            case 172 -> { oldGui = mc.field_1690.method_42474().method_41753();       // toggle GUI scale
                          mc.field_1690.method_42474().method_41748(oldGui == 2 ? 3 : 2); mc.method_15993(); }
            case 200 -> shot(mc, 6);                                                  // HUD editor after GUI-scale change
            case 202 -> { mc.field_1690.method_42474().method_41748(oldGui); mc.method_15993();
                          mc.method_1507(new com.cynevel.client.gui.TextureScreen(menu)); }
            case 240 -> shot(mc, 7);                                                  // texture screen
            case 242 -> { mc.method_1507(menu); menu.reopen(); menu.debugStep(3); }
            case 270 -> shot(mc, 8);
            case 272 -> menu.debugStep(4);
            case 300 -> shot(mc, 9);
            case 302 -> { mc.method_1507(menu.openSettings(com.cynevel.client.module.ModuleManager.byId("crosshair"))); menu.reopen(); }
            case 330 -> shot(mc, 10);                                                 // crosshair settings
            case 345 -> mc.method_1592();
        }
    }

    /**
     * Writes soul_ui_<i>.png into the game directory. Each scenario uses its own number range
     * (1–10, 11–17, 21–23, 31–33, 41–44, 51–52, 61–66, 71–73, 81, 91–92, 95), so running scenarios
     * one after another does not overwrite earlier shots.
     */
    private static void shot(net.minecraft.class_310 mc, int i) {
        net.minecraft.class_318.method_22690(mc.field_1697, "soul_ui_" + i + ".png",
                mc.method_1522(), 1, m -> {});
    }
}
