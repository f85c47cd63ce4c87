// Stand-in for Minecraft's MobEffect (class_1291): an effect's name and colour.
package net.minecraft;

public class class_1291 {
    private final String name;
    private final int color;

    public class_1291(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public int method_5556() { return color; }
    public class_2561 method_5560() { return class_2561.method_43470(name); }
}
