/*
 * Holds the chat options and hands them to chat code through active, which gives null whenever the
 * module is off. decorate rebuilds a time pattern from the 24-hour and seconds settings on every
 * call. It then prepends the formatted time, in the chosen colour, to the message. historyLimit
 * exposes the history setting as an int.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.Module;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_2561;
import net.minecraft.class_5251;

/**
 * Chat tweaks: timestamps on chat lines and a longer scrollback history.
 */
public class ChatTweaksModule extends Module {

    private final Setting.Bool timestamps = setting(
            new Setting.Bool("timestamps", "Timestamps", true));
    /**
     * This is hidden while timestamps are off, and decorate returns before reading it in that
     * case.
     */
    private final Setting.Bool h24 = setting(
                    new Setting.Bool("24h", "24-hour time", true))
            .visibleWhen(timestamps::on);
    private final Setting.Bool seconds = setting(
                    new Setting.Bool("seconds", "Show seconds", false))
            .visibleWhen(timestamps::on);
    private final Setting.Color stampColor = setting(
                    new Setting.Color("stamp_color", "Timestamp color", 0xFF8C84A0,
                            false))
            .visibleWhen(timestamps::on);

    private final Setting.Number history = setting(
                    new Setting.Number("history", "Chat history", 1000, 100, 5000, 100)
                            .suffix(" lines"))
            .hint("Vanilla keeps 100.");

    public ChatTweaksModule() {
        super("chattweaks", "Chat Tweaks",
                "Chat timestamps and more chat history.",
                Category.UTILITY, true);
    }

    /**
     * The bound module if it's on, otherwise null - callers fall back to vanilla behaviour.
     */
    public static ChatTweaksModule active() {
        ChatTweaksModule m = com.cynevel.client.module.ModuleManager.get(ChatTweaksModule.class);
        return (m != null && m.isEnabled()) ? m : null;
    }

    /**
     * Prefixed with the time when timestamps are on, otherwise returned untouched.
     */
    public class_2561 decorate(class_2561 message) {
        if (!timestamps.on()) return message;
        // For example, 24-hour with seconds gives "HH:mm:ss", such as "14:05:09". 12-hour without
        // seconds gives "h:mm a", such as "2:05 PM", with the am/pm text taken from the default
        // locale.
        String pattern = (h24.on() ? "HH:mm" : "h:mm")
                + (seconds.on() ? ":ss" : "")
                + (h24.on() ? "" : " a");
        String stamp = LocalTime.now()
                .format(DateTimeFormatter.ofPattern(pattern));
        // Keeps only the low 24 bits, so 0xFF8C84A0 becomes 0x8C84A0.
        int rgb = stampColor.color() & 0xFFFFFF;
        // The stamp and a trailing space become a new text, coloured via its style, and the
        // original message is appended after it.
        return class_2561.method_43470(stamp + " ")
                .method_27694(s -> s.method_27703(class_5251.method_27717(rgb)))
                .method_10852(message);
    }

    /**
     * How many lines vanilla's chat keeps instead of 100.
     */
    public int historyLimit() {
        return history.i();
    }
}
