package com.cynevel.client.gui;

import net.minecraft.class_437;

/** Cross-cutting Soul screen predicates. */
public final class SoulScreens {
    private SoulScreens() {}

    /** Any Soul-owned UI (menu, HUD editor, texture screen). */
    public static boolean isSoul(class_437 screen) {
        // Add any new Soul-owned screen type here, or callers will treat it as a vanilla screen.
        return screen instanceof SoulMenuScreen
                || screen instanceof HudEditorScreen
                || screen instanceof TextureScreen;
    }
}
