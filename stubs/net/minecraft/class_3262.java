// Stand-in for Minecraft's PackResources (class_3262): one resource pack.
package net.minecraft;

import java.io.InputStream;
import java.util.function.BiConsumer;

public interface class_3262 {
    class_7367<InputStream> method_14405(class_3264 type, class_2960 id);

    /** Lists this pack's client resources under {@code folder}, in every namespace (the resource manager's listing). */
    default void list(String folder, BiConsumer<class_2960, class_7367<InputStream>> out) { }
}
