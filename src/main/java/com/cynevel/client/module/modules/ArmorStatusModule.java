/*
 * Draws a HUD list of up to five item stacks, one per entry of SLOTS, each as an 18-pixel cell
 * with the item icon and an optional text label. draw walks SLOTS in order and takes each stack
 * from the player, or an empty stack when there is no player. In the editor it puts the matching
 * PREVIEW stack in place of an empty one, then skips any stack that is still empty. It lays the
 * cells out in a column or a row, and label chooses each cell's text. After the loop, width and
 * height are set from the cells actually drawn.
 */
package com.cynevel.client.module.modules;

import com.cynevel.client.module.HudModule;
import com.cynevel.client.setting.Setting;
import com.cynevel.client.util.Text;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Shows each worn piece with remaining durability. */
public class ArmorStatusModule extends HudModule {

    private static final class_1304[] SLOTS = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166,
        class_1304.field_6173
    };

    /**
     * PREVIEW is read by the same index as SLOTS, so both arrays must keep the same length and
     * order.
     */
    private static final class_1799[] PREVIEW = {
        new class_1799(class_1802.field_22027),
        new class_1799(class_1802.field_22028),
        new class_1799(class_1802.field_22029),
        new class_1799(class_1802.field_22030),
        new class_1799(class_1802.field_22022)
    };

    private final Setting.Mode durability = setting(
            new Setting.Mode("durability", "Durability", "Number", "Number", "Percent", "Off"));
    private final Setting.Bool horizontal = setting(new Setting.Bool("horizontal", "Horizontal", false));
    private final Setting.Bool held = setting(new Setting.Bool("held", "Show held item", true));

    public ArmorStatusModule() {
        super("armor", "Armor Status", "Shows your armor durability.", false, 4, 220);
        // Both start off, so by default draw adds no panel behind the cells.
        background.set(false);
        border.set(false);
    }

    @Override
    public void draw(class_332 g, class_327 font, boolean editor) {
        class_310 mc = class_310.method_1551();
        int n = 0;
        int maxW = 16;
        int total = 0;
        for (int i = 0; i < SLOTS.length; i++) {
            // The last slot is the held item, shown only when the setting is on.
            if (i == 4 && !held.on()) continue;
            class_1799 st = mc.field_1724 != null ? mc.field_1724.method_6118(SLOTS[i]) : class_1799.field_8037;
            if (st.method_7960() && editor) st = PREVIEW[i];
            if (st.method_7960()) continue;
            // In a row, a cell starts at the running total width. In a column, cells step down by
            // 18 pixels per drawn cell (n, not the slot index), so skipped slots leave no gap.
            int ox = horizontal.on() ? total : 0;
            int oy = horizontal.on() ? 0 : n * 18;
            String s = label(st);
            // For example, a label 20 pixels wide gives cellW 41, a panel 43 wide, and the row
            // total grows by 45.
            int cellW = 18 + (s.isEmpty() ? 0 : Text.width(s) + 3);
            if (background.on() || border.on()) {
                panel(g, ox, oy, ox + cellW + 2, oy + 18, 4);
            }
            g.method_51427(st, ox + 1, oy + 1);
            if (!s.isEmpty()) {
                int color = textColor.color();
                if (st.method_7963()) {
                    // For example, damage 150 of 250 gives remain 0.4, drawn in 0xFFFFC857. At or
                    // below 0.2 the text turns 0xFFFF5A6A, and above 0.5 it keeps the text colour.
                    float remain = 1F - (float) st.method_7919() / st.method_7936();
                    color = remain > 0.5F ? textColor.color()
                            : remain > 0.2F ? 0xFFFFC857 : 0xFFFF5A6A;
                }
                Text.draw(g, s, ox + 19, oy + 5, color, shadow.on());
            }
            maxW = Math.max(maxW, cellW + 2);
            total += cellW + 4;
            n++;
        }
        // The minus 4 drops the gap after the last cell. If nothing is drawn, the sizes fall back
        // to 16 wide and 18 high.
        width = horizontal.on() ? Math.max(16, total - 4) : maxW;
        height = horizontal.on() ? 18 : Math.max(18, n * 18);
    }

    private String label(class_1799 st) {
        if (st.method_7963() && !durability.is("Off")) {
            int left = st.method_7936() - st.method_7919();
            // For example, 200 left of 250 shows "80%" in Percent mode and "200" in Number mode.
            return durability.is("Percent")
                    ? Math.round(100F * left / st.method_7936()) + "%"
                    : String.valueOf(left);
        }
        // The count is shown only when it is above 1, so a single item gets an icon-only cell.
        return st.method_7947() > 1 ? String.valueOf(st.method_7947()) : "";
    }
}
