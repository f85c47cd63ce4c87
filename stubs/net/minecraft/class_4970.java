// Stand-in for Minecraft's BlockBehaviour (class_4970): only what the mod calls.
package net.minecraft;

public class class_4970 {
    public static abstract class class_4971 {
        public boolean method_26216() { return false; }
    }
}
