// Stand-in for Minecraft's TextureManager (class_1060): only what the mod calls.
package net.minecraft;

public class class_1060 {
    private final java.util.Map<class_2960, class_1044> textures = new java.util.HashMap<>();

    /** release: forgets the texture registered under {@code id}. */
    public void method_4615(class_2960 id) { textures.remove(id); }
    /** register: {@code texture} now answers to {@code id}, replacing any earlier one. */
    public void method_4616(class_2960 id, class_1044 texture) { textures.put(id, texture); }
    /** getTexture: the registered texture, else the image at assets/NS/PATH on the classpath (loaded and
     *  registered, as the game loads it from the resource packs), else null. */
    public class_1044 method_4619(class_2960 id) {
        class_1044 t = textures.get(id);
        if (t != null) return t;
        String path = "/assets/" + id.method_12836() + "/" + id.method_12832();
        try (java.io.InputStream in = class_1060.class.getResourceAsStream(path)) {
            // Gives null here; the game registers and returns its missing texture instead.
            if (in == null) return null;
            t = new class_1043(id::toString, class_1011.method_4309(in));
        } catch (java.io.IOException e) {
            return null;
        }
        textures.put(id, t);
        return t;
    }
}
