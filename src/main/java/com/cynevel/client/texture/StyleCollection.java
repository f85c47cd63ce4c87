package com.cynevel.client.texture;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** The kind of item or block a pack re-skins, plus a catch-all for packs that
 *  fit none of them. */
public enum StyleCollection {
    CRYSTAL("crystal", "Crystal"),
    ANCHOR("anchor", "Anchor"),
    ARMOR("armor", "Armor"),
    SWORD("sword", "Swords"),
    PICKAXE("pickaxe", "Pickaxes"),
    INVENTORY("inventory", "Inventory"),
    FIRE("fire", "Fire"),
    SKY("sky", "Sky"),
    GLOWSTONE("glowstone", "Glowstone"),
    DEEPSLATE("deepslate", "Deepslate"),
    STONE("stone", "Stone"),
    SNOW("snow", "Snow"),
    /** Catch-all for packs that don't fit exactly one category. */
    EXTRAS("extra", "Other packs");

    public final String id;
    public final String label;

    StyleCollection(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Exact, case-sensitive match on id; returns null for an unknown id, including null input.
     */
    public static StyleCollection byId(String id) {
        for (StyleCollection c : values()) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A pickable overlay category: the real categories minus the catch-all. */
    public static final StyleCollection[] SLOTS = {CRYSTAL, ANCHOR, ARMOR, SWORD, PICKAXE,
        INVENTORY, FIRE, SKY, GLOWSTONE, DEEPSLATE, STONE, SNOW};

    /**
     * Which category a pack belongs to, judged from its file paths (lowercased,
     * relative to the pack root). A pack that touches exactly one category is
     * that; anything else (several categories or none) goes to EXTRAS.
     */
    public static StyleCollection detect(Collection<String> entries) {
        Set<StyleCollection> hits = EnumSet.noneOf(StyleCollection.class);
        for (String raw : entries) {
            String e = raw.toLowerCase(Locale.ROOT);
            // Only files under assets/ are counted; directory entries ending in "/" are skipped.
            if (!e.startsWith("assets/") || e.endsWith("/")) {
                continue;
            }
            // The checks run in order and each path counts for its first match only. For example a
            // deepslate ore path lands in DEEPSLATE, never STONE, and any path under a sky folder
            // counts as SKY.
            if (e.contains("/optifine/sky/") || e.contains("/mcpatcher/sky/")) {
                hits.add(SKY);
                continue;
            }
            if (e.contains("textures/entity/end_crystal/")) {
                hits.add(CRYSTAL);
                continue;
            }
            if (e.contains("respawn_anchor")) {
                hits.add(ANCHOR);
                continue;
            }
            if (e.endsWith("_sword.png")) {
                hits.add(SWORD);
                continue;
            }
            if (e.endsWith("_pickaxe.png")) {
                hits.add(PICKAXE);
                continue;
            }
            if (e.contains("textures/entity/equipment/")
                || e.matches(".*/item/\\w+_(helmet|chestplate|leggings|boots)\\.png")) {
                hits.add(ARMOR);
                continue;
            }
            // Vanilla-block overrides reach into assets/minecraft/textures/block.
            if (e.matches(".*/block/(soul_)?fire_[01]\\.png")) {
                hits.add(FIRE);
                continue;
            }
            if (e.endsWith("/block/glowstone.png")) {
                hits.add(GLOWSTONE);
                continue;
            }
            if (e.contains("/block/") && e.contains("deepslate")) {
                hits.add(DEEPSLATE);
                continue;
            }
            if (e.endsWith("/block/snow.png") || e.contains("grass_block_snow")) {
                hits.add(SNOW);
                continue;
            }
            if (e.endsWith("/block/stone.png") || e.matches(".*/block/\\w+_ore\\.png")) {
                hits.add(STONE);
                continue;
            }
            // Last check, so GUI textures count only when no earlier category claimed the path.
            if (e.contains("textures/gui/")) {
                hits.add(INVENTORY);
            }
        }
        // Nothing adds EXTRAS, so this removal never changes the result; EXTRAS is what the size
        // test returns.
        hits.remove(EXTRAS);
        // Exactly one category wins. No hits, or hits in two or more categories, gives EXTRAS.
        return hits.size() == 1 ? hits.iterator().next() : EXTRAS;
    }
}
