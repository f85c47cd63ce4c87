// Stand-in for Minecraft's LevelData (class_5217): the level's day time.
package net.minecraft;

public interface class_5217 {
    long method_217();
}
