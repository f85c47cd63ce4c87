// Stand-in for Minecraft's ClientLevel (class_638): the level the client is in.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_5271 data = new class_5271(this);

    @Override
    public boolean method_8608() { return true; }

    public class_5271 method_28104() { return data; }
    /** entitiesForRendering: every entity in the level. */
    public Iterable<class_1297> method_18112() { return entities; }

    public static class class_5271 implements class_5217 {
        private final class_638 level;

        class_5271(class_638 level) { this.level = level; }

        @Override public long method_217() { return level.time; }
    }
}
