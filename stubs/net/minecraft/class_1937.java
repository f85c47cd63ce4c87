// Stand-in for Minecraft's Level (class_1937): the entities in it and its time.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 implements class_1936, class_4538, class_1922, class_1924 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60656("overworld"));
    public final List<class_1297> entities = new ArrayList<>();
    public long time = 6000;

    public class_5321<class_1937> method_27983() { return field_25179; }
    public float method_8430(float partialTick) { return 0.0F; }
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }
    public float method_8478(float partialTick) { return 0.0F; }
    public long method_8532() { return time; }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) players.add(p);
        return players;
    }
}
