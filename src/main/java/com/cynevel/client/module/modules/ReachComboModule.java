package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.module.ModuleManager;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Text;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3966;

/** Shows how far your last hit actually was, and your combo count. */
public class ReachComboModule extends HudModule {
    private final Setting.Bool showReach = setting(new Setting.Bool("reach", "Show reach", true));
    private final Setting.Bool showCombo = setting(new Setting.Bool("combo", "Show combo", true));
    private final Setting.Number timeout = setting(new Setting.Number("timeout", "Reset after", 3, 1, 10, 0.5)
            .suffix("s")).hint("Resets when you stop hitting.");

    private double reach;
    private int combo;
    /**
     * Time of the last attack in ms, used for the inactivity reset.
     */
    private long lastHit;
    // Entity id of the last attacked target, waiting to show it was hurt.
    private int pendingTarget = -1;
    private long pendingAt;

    public ReachComboModule() {
        super("reachcombo", "Reach & Combo", "Shows your reach and combo.",
                Category.PVP, false, 4, 200);
    }

    /** Called from the mixed-in attack handler. */
    public static void onAttack(class_1297 target) {
        ReachComboModule m = ModuleManager.get(ReachComboModule.class);
        if (m == null || !m.isEnabled()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        // Distance from your eyes to the part of the hitbox you actually hit.
        if (mc.field_1765 instanceof class_3966 hit && hit.method_17782() == target)
            m.reach = mc.field_1724.method_33571().method_1022(hit.method_17784());
        else // crosshair isn't on the target — estimate to their center
            m.reach = mc.field_1724.method_33571()
                    .method_1022(target.method_73189().method_1031(0, target.method_17682() / 2, 0));
        // Count the combo in tick() once the target shows it was hurt,
        // or drop it after 400 ms.
        m.pendingTarget = target.method_5628();
        // The pending hit is confirmed or dropped in tick(), which reads this time.
        m.pendingAt = System.currentTimeMillis();
        m.lastHit = m.pendingAt;
    }

    @Override
    public void tick(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        long now = System.currentTimeMillis();
        // Taking a hit always breaks the combo.
        if (mc.field_1724.field_6235 == mc.field_1724.field_6254 && mc.field_1724.field_6235 > 0) combo = 0;
        if (pendingTarget >= 0) {
            class_1297 e = mc.field_1687.method_8469(pendingTarget);
            // The combo rises only if the target shows hurt time within 400 ms of the attack.
            if (e instanceof class_1309 le && le.field_6235 > 0 && now - pendingAt < 400) {
                combo++;
                pendingTarget = -1;
            } else if (now - pendingAt >= 400) pendingTarget = -1;
        }
        // Timeout is in seconds; for example, 3 means both values clear after 3000 ms without
        // attacking.
        if (now - lastHit > timeout.get().doubleValue() * 1000) { combo = 0; reach = 0; }
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        // The editor shows 2.87 and a combo of 4 as samples while the real values are zero.
        double r = editor && reach == 0 ? 2.87 : reach;
        int c = editor && combo == 0 ? 4 : combo;
        // Root locale keeps a dot as the decimal separator in every language.
        String reachS = r > 0 ? String.format(Locale.ROOT, "%.2f", r) : "-";
        String comboS = String.valueOf(c);
        if (showReach.on() && showCombo.on()) {
            // Both values side by side, split by a thin divider
            int w1 = Text.widthBold("Reach") + 4 + Text.width(reachS);
            int w2 = Text.widthBold("Combo") + 4 + Text.width(comboS);
            // Width is both pairs plus 6 px side margins and a 10 px gap holding the divider.
            width = w1 + w2 + 22; height = 16;
            panel(g, 0, 0, width, height, 5);
            Text.drawBold(g, "Reach", 6, 4, accentColor.color(), shadow.on());
            Text.draw(g, reachS, 6 + Text.widthBold("Reach") + 4, 4, textColor.color(), shadow.on());
            int x2 = 6 + w1 + 10;
            g.method_25294(x2 - 5, 4, x2 - 4, 12, 0x30FFFFFF);
            Text.drawBold(g, "Combo", x2, 4, accentColor.color(), shadow.on());
            Text.draw(g, comboS, x2 + Text.widthBold("Combo") + 4, 4, textColor.color(), shadow.on());
        } else if (showCombo.on()) {
            textBox(g, "Combo", comboS);
        } else {
            textBox(g, "Reach", reachS);
        }
    }

}
