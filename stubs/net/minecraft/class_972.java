// Stand-in for Minecraft's CapeFeatureRenderer (class_972): only what the mod calls.
package net.minecraft;

public class class_972 extends class_3887<class_10055, class_591> {
    public class_972(class_3883<class_10055, class_591> parent) { super(parent); }

    @Override
    public void method_4199(class_4587 pose, class_11659 collector, int light, class_10055 state, float yRot, float xRot) { }
}
