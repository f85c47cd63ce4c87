// Stand-in for Minecraft's StatusEffectInstance (class_1293): only what the mod calls.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> effect;
    private final int duration, amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        // This stub drops the ambient, visible and showIcon flags, unlike the game, which keeps
        // them.
        this(effect, duration, amplifier);
    }
    public boolean method_48559() { return duration < 0; }
    public int method_5578() { return amplifier; }
    public class_6880<class_1291> method_5579() { return effect; }
    public int method_5584() { return duration; }
}
