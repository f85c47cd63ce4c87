// Stand-in for Minecraft's EntityAccess (class_5568): an entity's id, UUID, block position and bounds.
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
    class_2338 method_24515();
    int method_5628();
    UUID method_5667();
    class_238 method_5829();
}
