package dev.nexus.evolution.core;

/**
 * Immutable snapshot of the tracked player's state.
 *
 * @param toolDurabilityRatio      -1 if no tool is held or it has no durability
 * @param armorDurabilityRatio     -1 if nothing in armor slots has durability
 * @param skyVisible               whether the player can see the sky
 * @param dayTimeTicks             -1 when unknown
 */
public record PlayerContext(
        Position position,
        String dimension,
        String biome,
        double health,
        double maxHealth,
        int food,
        int armorPoints,
        double armorDurabilityRatio,
        double toolDurabilityRatio,
        int xpLevel,
        double inventoryFillRatio,
        String heldItemId,
        boolean skyVisible,
        long dayTimeTicks,
        long sessionPlayTimeMillis
) {
    public static final double UNKNOWN_RATIO = -1.0;
    public static final long UNKNOWN_TICKS = -1L;

    public boolean hasToolDurability() {
        return toolDurabilityRatio >= 0.0;
    }

    public boolean hasArmorDurability() {
        return armorDurabilityRatio >= 0.0;
    }

    public boolean hasDayTime() {
        return dayTimeTicks >= 0L;
    }

    /** Health as a ratio in [0, 1]. */
    public double healthRatio() {
        // A non-positive maxHealth reports full health instead of dividing. Otherwise the result
        // is clamped, so 30/20 gives 1.0 and 5/20 gives 0.25.
        return maxHealth <= 0.0 ? 1.0 : Math.max(0.0, Math.min(1.0, health / maxHealth));
    }

    /** Whether the known time of day lies between tick 13000 and tick 23000. */
    public boolean isNight() {
        // The upper bound is exclusive, so tick 23000 counts as day. An unknown time of -1 is
        // never night.
        return hasDayTime() && dayTimeTicks >= 13_000L && dayTimeTicks < 23_000L;
    }
}
