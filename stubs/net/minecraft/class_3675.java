// Stand-in for Minecraft's InputConstants (class_3675): which keys and mouse buttons are held right now.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import org.lwjgl.glfw.GLFW;

public class class_3675 {
    /** Keys the host has pressed and not yet released. */
    public static final Set<Integer> DOWN = new HashSet<>();

    /**
     * The window is ignored: keys come from DOWN, not from GLFW as in the game.
     */
    public static boolean method_15987(class_1041 window, int key) { return DOWN.contains(key); }

    public record class_306(class_307 type, int code) {
        public class_307 method_1442() { return type; }
        public int method_1444() { return code; }
        public class_2561 method_27445() {
            if (type == class_307.field_1672) return class_2561.method_43470("Button " + (code + 1));
            return class_2561.method_43470(keyName(code));
        }
    }

    /** The readable name of a GLFW key, from the constant's own name (GLFW_KEY_RIGHT_SHIFT gives "Right Shift"). */
    public static String keyName(int code) {
        for (var f : GLFW.class.getFields()) {
            try {
                if (f.getName().startsWith("GLFW_KEY_") && f.getType() == int.class && f.getInt(null) == code
                        && !f.getName().equals("GLFW_KEY_LAST")) {
                    String[] words = f.getName().substring(9).toLowerCase().split("_");
                    StringBuilder sb = new StringBuilder();
                    for (String w : words) sb.append(sb.isEmpty() ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                    return sb.toString();
                }
            } catch (IllegalAccessException ignored) { }
        }
        return "Key " + code;
    }

    public enum class_307 {
        field_1668, field_1672;
        public class_306 method_1447(int code) { return new class_306(this, code); }
    }
}
