package com.cynevel.client.texture;

import java.util.Locale;
import java.util.Map;

/**
 * Friendly names for packs so the selector doesn't show filenames. The curated
 * map wins, with a fallback derived from the file id for anything not in it.
 */
final class Names {
    private Names() {}

    private static final Map<String, String> KNOWN = Map.ofEntries(
        Map.entry("crystal_seethrough", "See-Through"),
        Map.entry("anchor_clearvision", "Clear Vision"),
        Map.entry("anchor_faithful", "Faithful Overlay"),
        Map.entry("anchor_brisktarn", "Brisk & Tarn"),
        Map.entry("anchor_lumolight", "Lumo Light"),
        Map.entry("anchor_lumooptimal", "Lumo Optimal"),
        Map.entry("anchor_tarnmain", "Tarn Main"),
        Map.entry("anchor_ferro", "Ferro Purple Mashup"),
        Map.entry("anchor_purpedit", "Purple Edit"),
        Map.entry("anchor_vanillaenh", "Vanilla Enhanced"),
        Map.entry("anchor_xquill", "xQuill Mashup"),
        Map.entry("armor_greendemon", "Green Demon"),
        Map.entry("armor_old1192", "Old 1.19.2"),
        Map.entry("armor_sakura", "Sakura Tweaks"),
        Map.entry("armor_vanillaenh", "Vanilla Enhanced"),
        Map.entry("fire_none", "No Fire"),
        Map.entry("fire_ultralow", "Ultra Low"),
        Map.entry("glowstone_aquaplus", "Aqua+"),
        Map.entry("glowstone_lumoblueberry", "Lumo Blueberry"),
        Map.entry("glowstone_tarnmain", "Tarn Main"),
        Map.entry("glowstone_purpleprivate", "Purple Private"),
        Map.entry("pickaxe_clearvision", "Clear Vision"),
        Map.entry("sword_qzor", "Qzor"),
        Map.entry("sword_lumoblueberry", "Lumo Blueberry"),
        Map.entry("sky_orbit42_16x_6revamp", "6Revamp"),
        Map.entry("sky_nimb0r_s_sky_v2", "Nimb0r's Sky v2"),
        Map.entry("sky_starrynightskyoverlay", "Starry Night Overlay"),
        Map.entry("sky_halden_sky", "Halden"),
        Map.entry("sky_ravel_pack_but_better", "Ravel Pack But Better"));

    /**
     * The curated map is checked by exact file id first, so a mapped id never reaches the derived
     * fallback.
     */
    static String display(String fileId) {
        String known = KNOWN.get(fileId);
        if (known != null) {
            return known;
        }
        // Fall back to the part after the collection prefix, Title Cased.
        int us = fileId.indexOf('_');
        // Only a prefix naming a real collection is stripped, so "sky_halden_x" becomes "Halden
        // X", while "foo_bar" stays whole as "Foo Bar". An underscore at index 0 is never treated
        // as a prefix.
        return prettify(us > 0 && StyleCollection.byId(fileId.substring(0, us)) != null
            ? fileId.substring(us + 1) : fileId);
    }

    static String prettify(String s) {
        StringBuilder out = new StringBuilder();
        // Hyphens count as underscores, and runs of separators collapse, so "a--b_c" gives "A B
        // C". Only the first letter of each word is raised; the rest keeps its case.
        for (String w : s.replace('-', '_').split("_+")) {
            if (w.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        // An input made only of separators, or an empty one, yields no words and is returned
        // unchanged rather than as an empty name.
        return out.isEmpty() ? s : out.toString();
    }

    /**
     * The artist "color" a pack belongs to (lumo, tarn, purple, vanilla_enhanced),
     * so packs from the same artist can be paired. Derived from the pack's file id.
     * Other packs give the rest of their file id; null when it has no collection prefix.
     */
    static String themeToken(StylePack p) {
        String s = p.fileId();
        int us = s.indexOf('_');
        // The collection prefix is whatever precedes the first underscore; it is not checked
        // against known collections here.
        if (us < 0) {
            return null;
        }
        s = s.substring(us + 1).toLowerCase(Locale.ROOT);
        s = s.replace("lavander", "lavender"); // file-name typo, normalize
        // Sky packs carry extra descriptors after the artist word, so only the
        // first word is the artist.
        if (p.collection() == StyleCollection.SKY) {
            // Split before the prefix checks, so a sky id like "lumo_extra" still reduces to
            // "lumo" rather than the whole tail.
            s = s.split("_")[0];
        }
        // Prefix matching groups variants such as "lumolight" and "lumooptimal" under one token;
        // "vanillaenh" must match exactly.
        if (s.startsWith("lumo")) {
            return "lumo";
        }
        if (s.startsWith("tarn")) {
            return "tarn";
        }
        if (s.startsWith("purp")) {
            return "purple";
        }
        if (s.equals("vanillaenh")) {
            return "vanilla_enhanced";
        }
        // Anything unmatched returns its lowercased tail as its own token, so it only pairs with
        // packs whose tail is identical.
        return s;
    }
}
