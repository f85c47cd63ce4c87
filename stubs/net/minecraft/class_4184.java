// Stand-in for Minecraft's Camera (class_4184): only what the mod calls. It sits at the eyes of the client's camera
// entity (the local player), or nowhere before the game joins a world.
package net.minecraft;

public class class_4184 {
    public class_5636 method_19334() { return null; }
    public class_243 method_71156() {
        class_1297 entity = class_310.method_1551().method_1560();
        return entity == null ? null : entity.method_33571();
    }
}
