// Stand-in for Minecraft's EntityRendererFactory (class_5617): only what the mod calls.
package net.minecraft;

public interface class_5617 {
    public static class class_5618 {
        /**
         * Always null here; the game returns the baked model part.
         */
        public class_630 method_32167(class_5601 p0) { return null; }
    }
}
