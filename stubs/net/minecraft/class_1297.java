// Stand-in for Minecraft's Entity (class_1297): only what the mod calls.
package net.minecraft;

public class class_1297 implements class_5568 {
    public float method_17682() { return 0.0F; }
    public class_243 method_18798() { return null; }
    public double method_23317() { return 0.0; }
    public double method_23318() { return 0.0; }
    public double method_23321() { return 0.0; }
    public boolean method_24828() { return false; }
    public class_243 method_33571() { return null; }
    public float method_36454() { return 0.0F; }
    public float method_36455() { return 0.0F; }
    public void method_36456(float p0) { }
    public boolean method_5626(class_1297 p0) { return false; }
    public double method_5649(double p0, double p1, double p2) { return 0.0; }
    public class_2350 method_5735() { return null; }
    public boolean method_5767() { return false; }
    public boolean method_5807() { return false; }
    public boolean method_5851() { return false; }
    public double method_5858(class_1297 p0) { return 0.0; }
    public class_5819 method_59922() { return null; }
    public class_1937 method_73183() { return null; }
    public class_243 method_73189() { return null; }
    public boolean method_7325() { return false; }
}
