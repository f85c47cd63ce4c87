/*
 * Lists the built-in texture files that can be edited for each style collection, as texture paths
 * with display labels. of builds a fresh list on each call from a switch over the collection.
 * editable reports whether that list is non-empty, so collections that reach the default branch
 * are not editable. Entry.file turns a texture path into its location inside a resource pack.
 */
package com.cynevel.client.texture;

import java.util.ArrayList;
import java.util.List;

public final class EditableTextures {

    private EditableTextures() {
    }

    /**
     * A texture path relative to the textures folder and without extension, plus the label shown
     * for it.
     */
    public record Entry(String path, String label) {

        /**
         * Example: block/glowstone becomes assets/minecraft/textures/block/glowstone.png.
         */
        public String file() {
            return "assets/minecraft/textures/" + path + ".png";
        }
    }

    /**
     * Tool tiers in listing order for SWORD and PICKAXE; label turns golden and wooden into Gold
     * and Wood.
     */
    private static final String[] TIERS = {"netherite", "diamond", "iron", "golden", "stone", "wooden"};

    /**
     * Returns a new mutable list on each call, in the order entries are added for the collection.
     */
    public static List<Entry> of(StyleCollection collection) {
        List<Entry> out = new ArrayList<>();

        switch (collection) {
            case CRYSTAL -> {
                out.add(new Entry("entity/end_crystal/end_crystal", "Crystal"));
                out.add(new Entry("entity/end_crystal/end_crystal_beam", "Beam"));
            }

            case ANCHOR -> {
                out.add(new Entry("block/respawn_anchor_top", "Top (charged)"));
                out.add(new Entry("block/respawn_anchor_top_off", "Top (empty)"));

                // Adds side0 through side4, one side texture per charge level from 0 to 4.
                for (int i = 0; i <= 4; i++) {
                    out.add(new Entry("block/respawn_anchor_side" + i, "Side, charge " + i));
                }

                out.add(new Entry("block/respawn_anchor_bottom", "Bottom"));
            }

            case ARMOR -> {
                // Each material adds two worn textures and four item icons, twelve entries in all.
                for (String material : new String[]{"netherite", "diamond"}) {
                    String name = Character.toUpperCase(material.charAt(0)) + material.substring(1);

                    out.add(new Entry("entity/equipment/humanoid/" + material, name + " armor (worn)"));
                    out.add(new Entry("entity/equipment/humanoid_leggings/" + material, name + " leggings (worn)"));

                    for (String piece : new String[]{"helmet", "chestplate", "leggings", "boots"}) {
                        out.add(new Entry("item/" + material + "_" + piece, name + " " + piece));
                    }
                }
            }

            case SWORD -> {
                for (String tier : TIERS) {
                    out.add(new Entry("item/" + tier + "_sword", label(tier) + " sword"));
                }
            }

            case PICKAXE -> {
                for (String tier : TIERS) {
                    out.add(new Entry("item/" + tier + "_pickaxe", label(tier) + " pickaxe"));
                }
            }

            case INVENTORY -> {
                out.add(new Entry("gui/container/inventory", "Inventory"));
                out.add(new Entry("gui/container/generic_54", "Chest"));
                out.add(new Entry("gui/sprites/hud/hotbar", "Hotbar"));
                out.add(new Entry("gui/sprites/hud/hotbar_selection", "Hotbar selection"));
            }

            case FIRE -> {
                out.add(new Entry("block/fire_0", "Fire 1"));
                out.add(new Entry("block/fire_1", "Fire 2"));
                out.add(new Entry("block/soul_fire_0", "Soul fire 1"));
                out.add(new Entry("block/soul_fire_1", "Soul fire 2"));
            }

            case GLOWSTONE -> out.add(new Entry("block/glowstone", "Glowstone"));

            case DEEPSLATE -> {
                out.add(new Entry("block/deepslate", "Deepslate"));
                out.add(new Entry("block/deepslate_top", "Deepslate top"));
                out.add(new Entry("block/cobbled_deepslate", "Cobbled deepslate"));
                out.add(new Entry("block/deepslate_bricks", "Deepslate bricks"));
                out.add(new Entry("block/deepslate_tiles", "Deepslate tiles"));
            }

            case STONE -> {
                out.add(new Entry("block/stone", "Stone"));

                for (String ore : new String[]{"coal", "iron", "gold", "diamond", "emerald", "redstone", "lapis"}) {
                    out.add(new Entry("block/" + ore + "_ore", label(ore) + " ore"));
                }
            }

            case SNOW -> {
                out.add(new Entry("block/snow", "Snow"));
                out.add(new Entry("block/grass_block_snow", "Snowy grass side"));
            }

            // Any other collection yields an empty list.
            default -> {
            }
        }

        return out;
    }

    /**
     * Builds the whole list only to test emptiness, so each call costs as much as of.
     */
    public static boolean editable(StyleCollection collection) {
        return !of(collection).isEmpty();
    }

    /**
     * Example: golden gives Gold and iron gives Iron.
     */
    private static String label(String tier) {
        return switch (tier) {
            case "golden" -> "Gold";
            case "wooden" -> "Wood";
            default -> Character.toUpperCase(tier.charAt(0)) + tier.substring(1);
        };
    }
}
