/*
 * Detects when another player is eliminated and answers with a sound and a short fading popup.
 * Hits enter through onAttack, which stamps the victim's UUID in lastHit; tick then watches each
 * other player for the switch to the dead state, and onChat reads kill messages for servers where
 * the body never lingers. Both paths end in kill, which ignores repeats of the same victim within
 * 2 s, counts the streak, plays the sound and starts the popup timer that draw reads. Built-in and
 * custom sounds are decoded or synthesized once and cached under a key that changes with the
 * chosen sound and file.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.config.SoulConfig;
import com.cynevel.client.gui.Toasts;
import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.sound.SoundPlayer;
import com.cynevel.client.sound.Synth;
import com.cynevel.client.util.Ease;
import com.cynevel.client.util.FilePicker;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**<p>Kill sounds: pick a built-in sound, an in-game sound, or your own audio file,
 * and hear it the moment you eliminate someone.</p>
 *
 * <p>Custom files are copied into the sounds folder (the "Open" button shows it).
 * WAV and OGG both work.</p>
 */
public class KillSoundsModule extends HudModule {

    /**
     * The same string is a Mode option and the value every sound.is check compares against, so
     * both must stay identical.
     */
    private static final String CUSTOM = "Custom file";
    /**
     * A hit counts toward a kill only within this window; tick rejects a hit exactly 10000 ms old
     * (>=), while onChat still accepts it (<=).
     */
    private static final long HIT_MEMORY_MS = 10000L;

    /**
     * Changing the choice clears cachedKey, so the next playSound rebuilds the PCM instead of
     * replaying the old one.
     */
    private final Setting.Mode sound = setting(new Setting.Mode("sound", "Sound", "Soul Reap",
            "Soul Reap", "Bankai", "Getsuga", "Crystal", "Hollow Roar",
            "Pop", "XP Orb", "Note Pling", "Anvil", CUSTOM)).onChange(this::invalidate);

    /**
     * Holds only the file name, resolved against soundsDir() when decoding; chooseFile is the one
     * writer shown.
     */
    private final Setting.Text customFile = setting(new Setting.Text("custom_file", "Custom file", "", 200, false, ""))
            .visibleWhen(() -> false); // stored, but edited with the button below
    /**
     * The label text is recomputed by fileStatus each time it is drawn, so errors appear without
     * extra wiring.
     */
    private final Setting.Label fileLabel = setting(new Setting.Label("file_label", this::fileStatus))
            .visibleWhen(() -> sound.is(CUSTOM));
    private final Setting.Action choose = setting(new Setting.Action("choose", "Your audio",
            () -> "Choose file…", this::chooseFile)).hint("WAV or OGG.").visibleWhen(() -> sound.is(CUSTOM));
    /**
     * soundsDir() creates the folder first, so the button works before any file was ever chosen.
     */
    private final Setting.Action folder = setting(new Setting.Action("folder", "Sounds folder",
            () -> "Open", () -> class_156.method_668().method_60932(soundsDir()))).visibleWhen(() -> sound.is(CUSTOM));

    /**
     * Percent scale; playSound divides by 100 for both vanilla and decoded sounds.
     */
    private final Setting.Number volume   = setting(new Setting.Number("volume", "Volume", 80, 0, 100, 1).suffix("%"));
    /**
     * Preview goes through the same playSound as a real kill, so it also builds the cache and can
     * set fileError.
     */
    private final Setting.Action preview  = setting(new Setting.Action("preview", "Preview", () -> "Play", this::playSound));

    /**
     * Only tick reads this; onChat always requires a recent hit on the named player regardless.
     */
    private final Setting.Bool onlyMine   = setting(new Setting.Bool("only_mine", "Only my kills", true))
            .hint("Turn off to count any death near you.");
    private final Setting.Bool chatDetect = setting(new Setting.Bool("chat_detect", "Detect kills from chat", true))
            .hint("For servers with instant respawn.");

    private final Setting.Bool popup        = setting(new Setting.Bool("popup", "Kill popup", true));
    private final Setting.Number popupTime  = setting(new Setting.Number("popup_time", "Popup duration", 2.2, 0.8, 5.0, 0.1).suffix("s"))
            .visibleWhen(popup::on);

    /**
     * cached may be null after a failed or empty custom decode; cachedKey "" forces the next
     * playSound to rebuild.
     */
    private SoundPlayer.Pcm cached;
    private String cachedKey = "";
    private String fileError;

    /**
     * lastHit maps victim UUID to the last attack time in ms and is pruned after 30 s in tick;
     * lastKill feeds the 2 s repeat guard in kill.
     */
    private final Map<UUID, Long> lastHit = new HashMap<>();
    private final Map<UUID, Long> lastKill = new HashMap<>();
    /**
     * UUIDs already counted as dead, so a body that stays dead for many ticks triggers only once.
     */
    private final Set<UUID> deadSeen = new HashSet<>();

    private String popupName = "";
    /**
     * -1 means no popup; otherwise a System.nanoTime() start that draw compares against popupTime.
     */
    private long popupStart = -1;
    private long lastKillAt;
    private int streak;

    public KillSoundsModule() {
        super("killsounds", "Kill Sounds", "Plays a sound when you get a kill.", Category.PVP, false, 0, 0);
        background.set(false);
        border.set(false);
    }

    // ------------------------------------------------------------------ //
    //  Detection
    // ------------------------------------------------------------------ //

    public static void onAttack(class_1657 target) {
        // Records hits even while the module is disabled, so a kill right after enabling it still
        // counts.
        KillSoundsModule m = ModuleManager.get(KillSoundsModule.class);
        if (m != null) m.lastHit.put(target.method_5667(), System.currentTimeMillis());
    }

    /**
     * Requires the local name in the message, then takes the first other player hit within
     * HIT_MEMORY_MS whose name appears before the local name. Example: "Bob was slain by Me" puts
     * Bob at index 0 and Me at 17, so Bob is the victim; "Me was slain by Bob" does not match.
     */
    public static void onChat(String msg) {
        KillSoundsModule m = ModuleManager.get(KillSoundsModule.class);
        class_310 mc = class_310.method_1551();
        if (m == null || !m.isEnabled() || !m.chatDetect.on()) return;
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        String me = mc.field_1724.method_7334().name();
        if (!msg.contains(me)) return;

        long now = System.currentTimeMillis();
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724) continue;
            Long hit = m.lastHit.get(p.method_5667());
            if (hit != null && now - hit <= HIT_MEMORY_MS) {
                String name = p.method_7334().name();
                int victim = msg.indexOf(name);
                int killer = msg.indexOf(me);
                if (victim >= 0 && killer >= 0 && victim < killer) {
                    m.kill(p);
                    return;
                }
            }
        }
    }

    /**
     * Runs each client tick; with no world or player, deadSeen is emptied so stale entries cannot
     * block kills after rejoining.
     */
    @Override
    public void tick(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) {
            deadSeen.clear();
            return;
        }
        long now = System.currentTimeMillis();
        Set<UUID> present = new HashSet<>();
        for (class_1657 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724) continue;
            UUID id = p.method_5667();
            present.add(id);
            if (p.method_29504()) {
                // add returns true only on the first dead tick, and the id stays in the set even
                // when skipped below, so an unhit death is not re-tested every tick.
                if (deadSeen.add(id)) {
                    Long hit = lastHit.get(id);
                    // Example: hit at 0 ms and death seen at 9500 ms counts; death at 10000 ms is
                    // skipped.
                    if (onlyMine.on() && (hit == null || now - hit >= HIT_MEMORY_MS)) continue;
                    kill(p);
                }
            } else {
                deadSeen.remove(id);
            }
        }
        // Drops players no longer in the world list, so one who leaves and comes back dead is
        // counted afresh.
        deadSeen.retainAll(present);
        lastHit.values().removeIf(t -> now - t > 30_000);
    }

    /**
     * Both detection paths can report one death; the 2 s per-victim guard keeps it to one sound.
     * Removing the hit means a later death of the same player needs a new attack.
     */
    private void kill(class_1657 p) {
        long now = System.currentTimeMillis();
        Long prev = lastKill.get(p.method_5667());
        if (prev != null && now - prev < 2000) return;
        lastKill.put(p.method_5667(), now);
        lastHit.remove(p.method_5667());

        // Each kill within 10 s of the previous one extends the streak: kills at 0, 6 s and 14 s
        // give 1, 2, 3; a 20 s gap resets to 1.
        streak = now - lastKillAt < 10_000 ? streak + 1 : 1;
        lastKillAt = now;

        playSound();
        if (popup.on()) {
            popupName = p.method_7334().name();
            popupStart = System.nanoTime();
        }
    }

    // ------------------------------------------------------------------ //
    //  Audio
    // ------------------------------------------------------------------ //

    private void invalidate() { cachedKey = ""; }

    /**
     * Directory creation failures are swallowed, so callers get the path even if it does not
     * exist.
     */
    private Path soundsDir() {
        Path dir = SoulConfig.dir().resolve("sounds");
        try { Files.createDirectories(dir); } catch (Exception ignored) {}
        return dir;
    }

    private String fileStatus() {
        if (fileError != null) return "⚠ " + fileError;
        return customFile.get().isEmpty() ? "No file chosen yet" : "Using: " + customFile.get();
    }

    /**
     * Decoding first means a bad file throws before anything is copied or saved; on failure only
     * fileError changes and the previous customFile stays in use. A picked file already inside
     * soundsDir is not copied onto itself; one with an existing name replaces it.
     */
    private void chooseFile() {
        FilePicker.open("Choose a kill sound", "Audio (WAV, OGG)", new String[] {"*.wav", "*.ogg"}, path -> {
            try {
                SoundPlayer.decode(path); // validate before committing
                Path dest = soundsDir().resolve(path.getFileName().toString());
                if (!dest.toAbsolutePath().equals(path.toAbsolutePath()))
                    Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING);
                customFile.set(dest.getFileName().toString());
                fileError = null;
                invalidate();
                SoulConfig.save();
                Toasts.show("Kill Sounds", "Using " + dest.getFileName(), true);
                playSound();
            } catch (Exception e) {
                fileError = e.getMessage() != null ? e.getMessage() : "Couldn't read that file";
            }
        });
    }

    private void playSound() {
        class_310 mc = class_310.method_1551();
        // The volume setting is scaled by the game's volume for the class_3419.field_15250
        // category, used only for the decoded or synthesized path.
        float vol = volume.f() / 100f * mc.field_1690.method_1630(class_3419.field_15250);

        class_3414 vanilla = switch (sound.get()) {
            case "XP Orb"      -> class_3417.field_14627;
            case "Note Pling"  -> class_3417.field_14622.comp_349();
            case "Anvil"       -> class_3417.field_14833;
            default            -> null;
        };
        // The three vanilla choices bypass the cache and are handed to the game's sound manager
        // with volume/100 as the third argument.
        if (vanilla != null) {
            mc.method_1483().method_4873(class_1109.method_4757(vanilla, 1f, volume.f() / 100f));
            return;
        }

        // Example key: "Custom file|kill.ogg"; picking another file or sound changes the key and
        // forces one decode.
        String key = sound.get() + "|" + customFile.get();
        if (!key.equals(cachedKey)) {
            cachedKey = key;
            cached = null;
            try {
                if (sound.is(CUSTOM)) {
                    // With no file chosen, cached stays null and is still passed to
                    // SoundPlayer.play.
                    if (!customFile.get().isEmpty())
                        cached = SoundPlayer.decode(soundsDir().resolve(customFile.get()));
                } else {
                    // Built-in names go to Synth.make and are wrapped as 44100 Hz samples.
                    cached = SoundPlayer.fromShorts(Synth.make(sound.get()), 44100f);
                }
                fileError = null;
            } catch (Exception e) {
                fileError = e.getMessage();
            }
        }
        SoundPlayer.play(cached, vol);
    }

    // ------------------------------------------------------------------ //
    //  Rendering
    // ------------------------------------------------------------------ //

    @Override
    public boolean showing(boolean editor) {
        // Outside the editor the HUD element exists only while a popup is running.
        return editor || popupStart >= 0;
    }

    @Override
    public void renderAt(class_332 g, boolean editor) {
        if (!showing(editor)) return;
        class_310 mc = class_310.method_1551();
        // An unplaced element at 0,0 is moved to 70 px up-left of the screen centre.
        if (!placed() && x == 0 && y == 0) {
            x = mc.method_22683().method_4486() / 2 - 70;
            y = mc.method_22683().method_4502() / 2 - 70;
        }
        super.renderAt(g, editor);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        float a = 1f, scale = 1f;
        String name = editor ? "Ichigo" : popupName;
        int n = editor ? 1 : streak;

        // Example: name 40 px wide and "ELIMINATED" 80 px gives max(40, 60) + 46 = 106, so width =
        // max(140, 110) = 140.
        int tw = Math.max(Text.widthBold(name), Text.widthBold("ELIMINATED") * 3 / 4) + 46;
        width = Math.max(140, tw + 4);
        height = 34;

        if (!editor) {
            float t = (System.nanoTime() - popupStart) / 1e9f;
            float total = popupTime.f();
            // Past the duration the popup ends and showing() turns false for later frames.
            if (t > total) { popupStart = -1; return; }
            // Fades in over 0.18 s and out over the last 0.4 s; with 2.2 s total the fade-out
            // starts at 1.8 s. Scale overshoots from 0.85 toward 1 over 0.30 s.
            a = Math.min(Ease.outCubic(t / 0.18f), 1f - Ease.inOutCubic(Ease.window(t, total - 0.4f, 0.4f)));
            scale = 0.85f + 0.15f * Ease.outBack(t / 0.30f);
        }

        g.method_51448().pushMatrix();
        // Translating to the centre and back makes the scale grow from the middle, not the
        // top-left corner.
        g.method_51448().translate(width / 2f, height / 2f);
        g.method_51448().scale(scale, scale);
        g.method_51448().translate(-width / 2f, -height / 2f);

        int accent = accentColor.color();
        int x0 = (width - tw) / 2, x1 = x0 + tw;

        Render.glow(g, width / 2f, height / 2f, tw * 0.7f, 26, Render.alpha(accent, 0.35f * a));
        if (background.on()) Render.roundRect(g, x0, 2, x1, height - 2, 7, Render.alpha(bgColor.color(), a));
        else                 Render.roundRect(g, x0, 2, x1, height - 2, 7, Render.alpha(0x99050208, a));
        if (border.on())     Render.roundRectStroke(g, x0, 2, x1, height - 2, 7, Render.alpha(borderColor.color(), a));

        Render.logo(g, x0 + 18, height / 2f, 26, Render.alpha(accent, 0.35f * a));
        Render.logo(g, x0 + 18, height / 2f, 20, Render.alpha(0xFFFFFFFF, a));

        Text.scaled(g, n > 1 ? "ELIMINATED  ×" + n : "ELIMINATED", x0 + 36, 7, 0.75f,
                Render.alpha(accent, a), true);
        Text.drawBold(g, name, x0 + 36, 17, Render.alpha(textColor.color(), a), shadow.on());

        g.method_51448().popMatrix();
    }
}
