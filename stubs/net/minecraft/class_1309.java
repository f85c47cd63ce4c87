// Stand-in for Minecraft's LivingEntity (class_1309): only what the mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    public int field_6235;
    public int field_6254;
    public float field_6283;
    public boolean method_29504() { return false; }
    public class_1799 method_5998(class_1268 p0) { return null; }
    public java.util.Collection<class_1293> method_6026() { return null; }
    public float method_6032() { return 0.0F; }
    public boolean method_6039() { return false; }
    public boolean method_6057(class_1297 p0) { return false; }
    public float method_6063() { return 0.0F; }
    public class_1799 method_6118(class_1304 p0) { return null; }
}
