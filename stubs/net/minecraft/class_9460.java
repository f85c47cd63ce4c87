// Stand-in for Minecraft's EquipmentHolder (class_9460): only what the mod calls.
package net.minecraft;

public interface class_9460 {
}
