// Stand-in for Minecraft's Options (class_315): the options the mod reads, with the player's key mappings.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

public class class_315 {
    public boolean field_1842;                                   // hideGui
    public boolean field_1914;                                   // smoothCamera
    public final class_304 field_1894 = vanilla("key.forward", GLFW.GLFW_KEY_W);
    public final class_304 field_1913 = vanilla("key.left", GLFW.GLFW_KEY_A);
    public final class_304 field_1881 = vanilla("key.back", GLFW.GLFW_KEY_S);
    public final class_304 field_1849 = vanilla("key.right", GLFW.GLFW_KEY_D);
    public final class_304 field_1903 = vanilla("key.jump", GLFW.GLFW_KEY_SPACE);
    public final class_304 field_1867 = vanilla("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, null);
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, null);
    /**
     * Starts at 2 here; the game's default is 0, meaning automatic.
     */
    private final class_7172<Integer> guiScale = new class_7172<>(2);
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private class_5498 perspective = class_5498.field_26664;
    public int renderDistance = 12;
    /** renderDistance as the game's option, so that method_38521 follows it. */
    private final class_7172<Integer> viewDistance = new class_7172<>(12) {
        @Override public Integer method_41753() { return renderDistance; }
        @Override public void method_41748(Integer value) { renderDistance = value; }
    };
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<Boolean> entityShadows = new class_7172<>(true);
    private final class_7172<class_4063> clouds = new class_7172<>(class_4063.field_18164);

    private static class_304 vanilla(String name, int key) {
        return new class_304(name, class_3675.class_307.field_1668, key, null);
    }

    public float method_1630(class_3419 category) { return volumes.getOrDefault(category, 1.0F); }
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }
    public class_5498 method_31044() { return perspective; }
    /**
     * The raw option here; the game caps it by the server's view distance.
     */
    public int method_38521() { return renderDistance; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<class_4066> method_42475() { return particles; }
    public class_7172<Boolean> method_42435() { return entityShadows; }
    public class_7172<class_4063> method_42528() { return clouds; }
}
