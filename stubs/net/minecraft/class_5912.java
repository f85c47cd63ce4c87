// Stand-in for Minecraft's ResourceProvider (class_5912): one resource by id.
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
    Optional<class_3298> method_14486(class_2960 id);
}
