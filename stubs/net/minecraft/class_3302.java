// Stand-in for Minecraft's PreparableReloadListener (class_3302): a part of the game that reloads with the resources.
package net.minecraft;

public interface class_3302 {
    /** Runs this reloader against the reloaded resources (the host's reload calls it). */
    void reload(class_11558 store);

    /** The shared state of one reload: the resource manager it reads. */
    record class_11558(class_3300 manager) {
        public class_3300 method_72361() { return manager; }
    }
}
