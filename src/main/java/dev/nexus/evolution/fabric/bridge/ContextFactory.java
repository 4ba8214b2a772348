/*
 * Reads the client player and world into the shared exchange types. The of method does a full read
 * on every call. The static readers are public, and ContextCache and MixinHooks also call them one
 * at a time. Readers return null when data is absent and -1 when an item has no durability.
 */
package dev.nexus.evolution.fabric.bridge;

import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Turns live game objects into the exchange types the rest of Nexus consumes.
 */
public final class ContextFactory {

    /**
     * The slots worstArmorRatio scans; their order does not matter because only the minimum is
     * kept.
     */
    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    private ContextFactory() {}

    public static PlayerContext of(class_746 player, class_638 world) {
        Position position = new Position(player.method_23317(), player.method_23318(), player.method_23321());
        class_2338 blockPos = player.method_24515();
        // World time is reduced to its place in the 24000-tick day, so 30000 becomes 6000.
        return new PlayerContext(
                position,
                dimensionId(world),
                biomeId(world, blockPos),
                player.method_6032(),
                player.method_6063(),
                player.method_7344().method_7586(),
                player.method_6096(),
                worstArmorRatio(player),
                durabilityRatio(player.method_6047()),
                player.field_7520,
                inventoryFill(player),
                itemId(player.method_6047()),
                world.method_8311(blockPos.method_10084()),
                world.method_8532() % 24000L,
                0L
        );
    }

    public static String dimensionId(class_638 world) {
        // Null when there is no world or it has no registry key; otherwise the key's identifier as
        // a string.
        return world == null || world.method_27983() == null
                ? null : world.method_27983().method_29177().toString();
    }

    public static String biomeId(class_638 world, class_2338 pos) {
        if (world == null || pos == null) {
            return null;
        }
        // The biome entry may carry no key, in which case the empty Optional yields null.
        return world.method_23753(pos).method_40230().map(key -> key.method_29177().toString()).orElse(null);
    }

    public static double worstArmorRatio(class_746 player) {
        // MAX_VALUE marks that no slot has reported a ratio yet; slots returning -1 are skipped.
        double worst = Double.MAX_VALUE;
        for (class_1304 slot : ARMOR_SLOTS) {
            double ratio = durabilityRatio(player.method_6118(slot));
            if (ratio >= 0) {
                worst = Math.min(worst, ratio);
            }
        }
        // Ratios 0.5 and 0.8 with two empty slots give 0.5; with no durable armour at all the
        // marker is turned into -1.
        return worst == Double.MAX_VALUE ? -1.0 : worst;
    }

    /** Returns remaining/maximum, or -1 when the item has no durability. */
    public static double durabilityRatio(class_1799 stack) {
        // This rejects null, empty and non-damageable stacks. It also rejects a non-positive
        // maximum, which keeps the division below away from zero.
        if (stack == null || stack.method_7960() || !stack.method_7963() || stack.method_7936() <= 0) {
            return -1.0;
        }
        double remaining = stack.method_7936() - stack.method_7919();
        // With a maximum of 250 and damage of 50, the ratio is 200 / 250 = 0.8; the clamp keeps
        // the result within 0 to 1.
        return Math.max(0.0, Math.min(1.0, remaining / stack.method_7936()));
    }

    /**
     * The share of inventory slots holding any stack, with stack sizes ignored; 10 used of 40
     * slots gives 0.25.
     */
    public static double inventoryFill(class_746 player) {
        int size = player.method_31548().method_5439();
        // An inventory reporting no slots counts as empty rather than dividing by zero.
        if (size <= 0) {
            return 0.0;
        }
        int used = 0;
        for (int i = 0; i < size; i++) {
            if (!player.method_31548().method_5438(i).method_7960()) {
                used++;
            }
        }
        return (double) used / size;
    }

    public static String itemId(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        // The item registry id, for example as a string like "minecraft:diamond_pickaxe".
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }
}
