/*
 * Maps a module's string id to the codepoint of its icon glyph through one switch, returning
 * 0xE105 for any id not listed.
 */
package com.cynevel.client.gui;

/**
 * Icon glyph codepoint for each module, looked up by module id; unknown ids
 * get a fallback glyph.
 */
public final class ModuleIcons {
    /**
     * Private constructor, as only the static lookup is used.
     */
    private ModuleIcons() {
    }

    public static int of(com.cynevel.client.module.Module m) {
        // The codepoints lie in Unicode's Private Use Area, so the glyph shown depends on the icon
        // font drawing them. Matching is exact and case-sensitive, so a renamed id falls to the
        // default; a null id throws NullPointerException from the string switch.
        return switch (m.id) {
            case "speed" -> 0xE3BD;
            case "shield" -> 0xE15C;
            case "reachcombo" -> 0xE14F;
            case "killsounds" -> 0xE1AB;
            case "hitcolor" -> 0xE0B8;
            case "popcounter" -> 0xE372;
            case "totemtweaks" -> 0xE347;
            case "outline" -> 0xE257;
            case "glint" -> 0xE417;
            case "hitboxes" -> 0xE065;
            case "fog" -> 0xE214;
            case "particles" -> 0xE483;
            case "endcrystal" -> 0xE242;
            case "overlays" -> 0xE130;
            case "screentint" -> 0xE2E6;
            case "environment" -> 0xE216;
            case "entitydistance" -> 0xE49C;
            case "culling" -> 0xE0BF;
            case "motionblur" -> 0xE1B0;
            case "dynamicfps" -> 0xE1E0;
            case "zoom" -> 0xE1B6;
            case "crosshair" -> 0xE0B0;
            case "invscale" -> 0xE2C8;
            case "textures" -> 0xE0F9;
            case "keystrokes" -> 0xE284;
            case "togglesprint" -> 0xE077;
            case "cps" -> 0xE124;
            case "potions" -> 0xE0DA;
            case "armor" -> 0xE1CA;
            case "spotify" -> 0xE126;
            case "clock" -> 0xE08B;
            case "ping" -> 0xE1AE;
            case "coords" -> 0xE115;
            case "fps" -> 0xE1BF;
            case "perfhud" -> 0xE038;
            case "blockoutline" -> 0xE1CB;
            case "fullbright" -> 0xE17C;
            case "fpsboost" -> 0xE286;
            case "chattweaks" -> 0xE11B;
            // Fallback for every id without its own case.
            default -> 0xE105;
        };
    }
}
