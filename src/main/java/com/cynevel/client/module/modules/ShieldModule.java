/*
 * Supplies a shield tint, a hand scale and a lowering offset for other rendering code, which gets
 * the enabled instance through active() and then calls appliesTo, tint, size and lower. tint
 * chooses one of three color and opacity pairs from the settings, reading the client player on
 * every call. The preview draws those same pairs side by side. Every tint forces full alpha onto
 * the chosen RGB, and Render.alpha then scales it by the opacity percentage.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Render;
import com.cynevel.client.util.Text;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_811;

/**
 * Recolors the shield with a tint and lets it be made smaller or
 * lowered in hand so it hides less of the screen.
 */
public class ShieldModule extends com.cynevel.client.module.Module {

    /**
     * One shared item stack drawn in each preview cell; it is built once and only read.
     */
    private static final class_1799 PREVIEW = new class_1799(class_1802.field_8255);

    /**
     * Read by appliesTo: "First person" limits the tint to contexts where method_29998 is true,
     * and "All held shields" also admits the two class_811 contexts listed there.
     */
    private final Setting.Mode scope = setting(new Setting.Mode(
            "scope", "Apply to", "First person", "First person", "All held shields"))
            .hint("Blocking and cooldown colors only work on your shield.");

    private final Setting.Color color = setting(new Setting.Color(
            "color", "Shield color", 0xFFFFFFFF, false)).hint("White = default.");

    /**
     * A percentage from 10 to 100 in steps of 5; tint divides it by 100, so 60 becomes 0.6.
     */
    private final Setting.Number opacity = setting(new Setting.Number(
            "opacity", "Opacity", 100, 10, 100, 5).suffix("%"));

    private final Setting.Bool tintBlocking = setting(new Setting.Bool(
            "tint_blocking", "Color while blocking", false));

    /**
     * The swatch follows Render.ACCENT through theme, and the row only shows while tintBlocking is
     * on.
     */
    private final Setting.Color blockingColor = setting(new Setting.Color(
            "blocking_color", "Blocking color", 0xFF7CF29A, false)
            .theme(() -> Render.ACCENT)).visibleWhen(tintBlocking::on);

    /**
     * Used whenever method_6039 is true, even with tintBlocking off, so blocking can change
     * opacity without changing color.
     */
    private final Setting.Number blockingOpacity = setting(new Setting.Number(
            "blocking_opacity", "Opacity while blocking", 100, 10, 100, 5).suffix("%"));

    private final Setting.Bool tintDisabled = setting(new Setting.Bool(
            "tint_disabled", "Color when disabled", true))
            .hint("After getting hit by an axe.");

    private final Setting.Color disabledColor = setting(new Setting.Color(
            "disabled_color", "Disabled color", 0xFFFF4D5E, false))
            .visibleWhen(tintDisabled::on);

    private final Setting.Number disabledOpacity = setting(new Setting.Number(
            "disabled_opacity", "Opacity when disabled", 60, 10, 100, 5).suffix("%"))
            .visibleWhen(tintDisabled::on);

    private final Setting.Number size = setting(new Setting.Number(
            "size", "Size in hand", 1.0, 0.4, 1.4, 0.05).suffix("x"));

    private final Setting.Number lower = setting(new Setting.Number(
            "lower", "Lower in hand", 0.0, 0.0, 0.6, 0.02))
            .hint("So it blocks less of your screen.");

    public ShieldModule() {
        super("shield", "Shield", "Change how your shield looks.", Category.PVP, false);
    }

    /** The active module, or null if the feature is off. */
    public static ShieldModule active() {
        ShieldModule m = ModuleManager.get(ShieldModule.class);
        // Returns null both when no instance is registered and when it is disabled, so callers
        // need a single null check.
        return m != null && m.isEnabled() ? m : null;
    }

    /** Whether the tint is applied for this hand/context. */
    public boolean appliesTo(class_811 context) {
        // method_29998 contexts always take the tint, whatever the scope setting says.
        if (context.method_29998()) return true;
        return scope.is("All held shields")
                && (context == class_811.field_4323
                || context == class_811.field_4320);
    }

    /**
     * Picks the ARGB tint for the shield being held. The blocking and
     * cooldown colors are only used in first person.
     */
    public int tint(class_811 context) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;

        // The disabled and blocking branches need the player, so with no player this falls
        // straight through to the normal color.
        if (context.method_29998() && player != null) {
            class_1799 stack = shieldHeld(player);
            // The disabled check runs before blocking, so a shield that meets both gets the
            // disabled color; the method_7960 test covers the case where neither hand holds a
            // shield.
            if (tintDisabled.on() && !stack.method_7960()
                    && player.method_7357().method_7904(stack)) {
                // ORing 0xFF000000 forces full alpha, so only the opacity setting decides
                // transparency; a disabledOpacity of 60 passes 0.6.
                return Render.alpha(0xFF000000 | disabledColor.color(), disabledOpacity.f() / 100f);
            }
            if (player.method_6039()) {
                // With tintBlocking off, the normal color is kept but blockingOpacity still
                // applies.
                return Render.alpha(0xFF000000 | (tintBlocking.on()
                        ? blockingColor.color() : color.color()), blockingOpacity.f() / 100f);
            }
        }

        return Render.alpha(0xFF000000 | color.color(), opacity.f() / 100f);
    }

    private static class_1799 shieldHeld(class_746 player) {
        // Hands are tried in class_1268.values() order, so if both hold shields the first one
        // found wins; with none, class_1799.field_8037 is returned, which tint tests with
        // method_7960 before the method_7904 check.
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_31574(class_1802.field_8255)) return stack;
        }
        return class_1799.field_8037;
    }

    /** Scale of the shield in hand. */
    public float size() {
        return size.f();
    }

    /** How far to lower the shield in hand. */
    public float lower() {
        return lower.f();
    }

    @Override
    public boolean hasPreview() {
        return true;
    }

    @Override
    public int previewHeight() {
        return 70;
    }

    @Override
    public void renderPreview(class_332 ctx, int x, int y, int w, int h) {
        // Builds the same three tints that tint() can return, so the preview matches what is shown
        // in game; the third slot is 0 when tintDisabled is off, but it is not drawn then because
        // count drops to 2.
        int[] tints = {
                Render.alpha(0xFF000000 | color.color(), opacity.f() / 100f),
                Render.alpha(0xFF000000 | (tintBlocking.on()
                        ? blockingColor.color() : color.color()), blockingOpacity.f() / 100f),
                tintDisabled.on() ? Render.alpha(0xFF000000 | disabledColor.color(),
                        disabledOpacity.f() / 100f) : 0
        };
        String[] labels = {"Normal", "Blocking", "Disabled"};

        int count = tintDisabled.on() ? 3 : 2;
        // The width is split evenly among the shown cells; with w = 200 and three cells, each cell
        // is about 66.7 wide and the centers fall near 33, 100 and 167 from x.
        float cell = w / (float) count;
        for (int i = 0; i < count; i++) {
            float cx = x + cell * (i + 0.5f);
            // Push and pop confine the translate and the 2.2 scale to this one item draw, so the
            // swatch and label below use unscaled coordinates; drawing at -8,-8 centers the
            // 16-pixel item on cx.
            ctx.method_51448().pushMatrix();
            ctx.method_51448().translate(cx, y + h / 2f - 6);
            ctx.method_51448().scale(2.2f, 2.2f);
            ctx.method_51427(PREVIEW, -8, -8);
            ctx.method_51448().popMatrix();
            Render.roundRect(ctx, cx - 14, y + h - 16, cx + 14, y + h - 12, 2, tints[i]);
            // The label is drawn at 0.7 scale, so shifting it left by 0.35 times its full width
            // centers it on cx.
            Text.scaled(ctx, labels[i], cx - Text.width(labels[i]) * 0.35f, y + h - 10, 0.7f, Render.TEXT_DIM, false);
        }
    }
}
