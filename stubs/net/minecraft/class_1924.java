// Stand-in for Minecraft's EntityGetter (class_1924): the players in a level.
package net.minecraft;

import java.util.List;

public interface class_1924 {
    List<? extends class_1657> method_18456();
}
