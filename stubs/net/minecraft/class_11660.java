// Stand-in for Minecraft's custom geometry renderer (class_11660): fills a vertex consumer for one pose.
package net.minecraft;

public interface class_11660 {
    void render(class_4587.class_4665 pose, class_4588 consumer);
}
