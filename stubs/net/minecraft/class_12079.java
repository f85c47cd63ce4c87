// Stand-in for Minecraft's ClientAsset (class_12079): assets the client loads by id.
package net.minecraft;

public interface class_12079 {
    record class_10726(class_2960 id, class_2960 texturePath) implements class_12081 {
        @Override public class_2960 comp_3627() { return texturePath; }
    }

    interface class_12081 {
        class_2960 comp_3627();
    }
}
