// Stand-in for Minecraft's Window (class_1041): 1280x720 pixels at GUI scale 2, so 640x360 GUI units.
package net.minecraft;

public class class_1041 {
    public int width = 1280, height = 720;
    public int scale = 2;

    public int method_4480() { return width; }
    public int method_4486() { return (width + scale - 1) / scale; }
    public int method_4489() { return width; }
    public long method_4490() { return 0L; }
    public int method_4495() { return scale; }
    public int method_4502() { return (height + scale - 1) / scale; }
    public int method_4506() { return height; }
    public int method_4507() { return height; }
}
