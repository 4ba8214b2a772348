/*
 * Answers three independent yes/no questions about a namespaced block id: is it an ore, a crop or
 * a technical block. Each check returns false for null, and an id that matches no rule is simply
 * false everywhere. Ore and technical checks combine a fixed set with a suffix match, while the
 * crop check is exact set membership only.
 */
package dev.nexus.evolution.fabric.bridge;

import java.util.Set;

/**
 * Classifies block ids into the categories used to pick gameplay events.
 * Unknown block ids fall into no category.
 */
public final class BlockClassifier {
    // Ore-like blocks counted in addition to ids ending in _ore.
    private static final Set<String> EXTRA_ORES = Set.of(
            "minecraft:ancient_debris",
            "minecraft:nether_quartz_ore",
            "minecraft:gilded_blackstone",
            "minecraft:amethyst_cluster",
            "minecraft:glowstone");

    /**
     * Exact ids only, so "minecraft:melon" counts but a variant id such as "minecraft:melon_stem"
     * does not.
     */
    private static final Set<String> CROPS = Set.of(
            "minecraft:wheat", "minecraft:carrots", "minecraft:potatoes",
            "minecraft:beetroots", "minecraft:melon", "minecraft:pumpkin",
            "minecraft:sugar_cane", "minecraft:cocoa", "minecraft:nether_wart",
            "minecraft:sweet_berry_bush", "minecraft:cave_vines_plant",
            "minecraft:torchflower_crop", "minecraft:pitcher_crop",
            "minecraft:bamboo");

    // Technical, redstone and utility blocks.
    private static final Set<String> TECHNICAL = Set.of(
            "minecraft:repeater", "minecraft:comparator", "minecraft:redstone_wire",
            "minecraft:redstone_torch", "minecraft:piston", "minecraft:sticky_piston",
            "minecraft:observer", "minecraft:dispenser", "minecraft:dropper",
            "minecraft:hopper", "minecraft:crafter", "minecraft:brewing_stand",
            "minecraft:enchanting_table", "minecraft:anvil", "minecraft:smithing_table",
            "minecraft:target", "minecraft:daylight_detector");

    private BlockClassifier() {}

    public static boolean isOre(String blockId) {
        if (blockId == null) {
            return false;
        }
        // The suffix test covers every ore variant, such as "minecraft:deepslate_iron_ore"; ids
        // like "minecraft:glowstone" need the set because they lack the suffix.
        return blockId.endsWith("_ore") || EXTRA_ORES.contains(blockId);
    }

    public static boolean isCrop(String blockId) {
        return blockId != null && CROPS.contains(blockId);
    }

    public static boolean isTechnical(String blockId) {
        // The suffix test matches dyed boxes such as "minecraft:red_shulker_box" without listing
        // each colour.
        return blockId != null && (TECHNICAL.contains(blockId) || blockId.endsWith("_shulker_box"));
    }
}
