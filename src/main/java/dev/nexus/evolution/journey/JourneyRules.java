/*
 * Holds the id sets and numeric thresholds that decide which moments count as journey-worthy, and
 * defaults() fills them with fixed vanilla ids. JourneyManager matches event subjects against the
 * three sets by exact namespaced id and compares the rounded level with levelMilestones.
 */
package dev.nexus.evolution.journey;

import java.util.Set;

/**
 * Rules deciding which game moments are journey-worthy.
 * {@link #defaults()} covers foundational vanilla content.
 */
public record JourneyRules(
        Set<String> significantItems,
        Set<String> significantBlocks,
        Set<String> bossEntities,
        int[] levelMilestones,
        long[] minedMilestones,
        long[] placedMilestones,
        double[] travelMilestonesMetres) {

    /**
     * Set.of produces immutable sets and rejects duplicate elements, so adding an id twice here
     * would throw at construction. The arrays are returned as-is by the record accessors, so
     * writing into one changes these rules for every holder. Beacon appears among both items and
     * blocks, so crafting it and mining it are separate firsts under "item:" and "block:" keys.
     */
    public static JourneyRules defaults() {
        return new JourneyRules(
                Set.of("minecraft:wooden_pickaxe", "minecraft:stone_pickaxe", "minecraft:iron_pickaxe",
                        "minecraft:diamond_pickaxe", "minecraft:netherite_pickaxe", "minecraft:iron_ingot",
                        "minecraft:gold_ingot", "minecraft:diamond", "minecraft:netherite_ingot",
                        "minecraft:emerald", "minecraft:elytra", "minecraft:nether_star",
                        "minecraft:totem_of_undying", "minecraft:enchanted_golden_apple",
                        "minecraft:ender_eye", "minecraft:shulker_shell", "minecraft:beacon",
                        "minecraft:conduit"),
                Set.of("minecraft:oak_log", "minecraft:spruce_log", "minecraft:birch_log",
                        "minecraft:jungle_log", "minecraft:acacia_log", "minecraft:dark_oak_log",
                        "minecraft:mangrove_log", "minecraft:cherry_log", "minecraft:crafting_table",
                        "minecraft:furnace", "minecraft:enchanting_table", "minecraft:anvil",
                        "minecraft:respawn_anchor", "minecraft:beacon"),
                Set.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden",
                        "minecraft:elder_guardian"),
                new int[] {5, 10, 20, 30, 50, 75, 100},
                new long[] {1_000, 10_000, 50_000, 100_000, 500_000},
                new long[] {1_000, 10_000, 50_000, 100_000, 500_000},
                new double[] {10_000, 50_000, 100_000, 500_000, 1_000_000});
    }
}
