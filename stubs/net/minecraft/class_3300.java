// Stand-in for Minecraft's ResourceManager (class_3300): resources by id, over the packs in use.
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 extends class_5912 {
    /** The resources under {@code folder} (in every namespace) whose ids pass {@code filter}. */
    Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter);
}
