// Stand-in for Minecraft's MipmapStrategy (class_12253): only what the mod calls.
package net.minecraft;

public enum class_12253 {
    field_64076, field_64077, field_64078, field_64079, field_64080;
}
