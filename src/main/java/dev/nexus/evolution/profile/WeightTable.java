package dev.nexus.evolution.profile;

import dev.nexus.evolution.event.EventType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The event-to-archetype mapping. Each {@link EventType} distributes a
 * configurable fraction of its reward to one or more {@linkplain Archetype
 * archetypes}. Ore mining feeds MINING heavily but contributes only a small
 * amount to survival.
 *
 * <p>The table is mutable so contributions can be re-balanced.
 */
public final class WeightTable {

    /** Cap applied to a single reward's amount so a giant numeric value
     *  cannot swamp the profile. */
    public static final double MAX_MAGNITUDE = 64.0;

    /**
     * Both levels are EnumMaps, so iteration follows enum declaration order.
     */
    private final Map<EventType, Map<Archetype, Double>> weights = new EnumMap<>(EventType.class);

    public static WeightTable defaults() {
        WeightTable t = new WeightTable();
        // ORE_MINED with amount 2 adds 6 to MINING and 0.4 to SURVIVAL.
        t.set(EventType.BLOCK_MINED, Archetype.MINING, 1.0);
        t.set(EventType.ORE_MINED, Archetype.MINING, 3.0);
        t.set(EventType.ORE_MINED, Archetype.SURVIVAL, 0.2);
        t.set(EventType.BLOCK_PLACED, Archetype.BUILDING, 1.0);
        t.set(EventType.ITEM_CRAFTED, Archetype.SURVIVAL, 0.5);
        t.set(EventType.ITEM_CRAFTED, Archetype.TECHNICAL, 0.3);
        t.set(EventType.ITEM_USED, Archetype.SURVIVAL, 0.1);
        t.set(EventType.TOOL_BROKEN, Archetype.SURVIVAL, 0.2);
        t.set(EventType.DAMAGE_DEALT, Archetype.COMBAT, 0.5);
        t.set(EventType.DAMAGE_TAKEN, Archetype.SURVIVAL, 0.3);
        t.set(EventType.MOB_KILLED, Archetype.COMBAT, 4.0);
        t.set(EventType.BIOME_DISCOVERED, Archetype.EXPLORATION, 8.0);
        t.set(EventType.STRUCTURE_DISCOVERED, Archetype.EXPLORATION, 12.0);
        t.set(EventType.DIMENSION_CHANGED, Archetype.EXPLORATION, 6.0);
        t.set(EventType.DIMENSION_CHANGED, Archetype.SURVIVAL, 1.0);
        t.set(EventType.CROP_HARVESTED, Archetype.FARMING, 1.5);
        t.set(EventType.ANIMAL_BRED, Archetype.FARMING, 3.0);
        t.set(EventType.VILLAGER_TRADE, Archetype.FARMING, 1.0);
        t.set(EventType.VILLAGER_TRADE, Archetype.TECHNICAL, 1.0);
        t.set(EventType.XP_GAINED, Archetype.SURVIVAL, 0.05);
        t.set(EventType.LEVEL_UP, Archetype.SURVIVAL, 1.0);
        t.set(EventType.ADVANCEMENT, Archetype.SURVIVAL, 2.0);
        t.set(EventType.TECHNICAL_INTERACTION, Archetype.TECHNICAL, 3.0);
        return t;
    }

    /**
     * Setting an existing pair overwrites its weight. Zero or negative weights add nothing, since
     * DecayingScore.add ignores non-positive amounts.
     */
    public void set(EventType type, Archetype archetype, double weight) {
        weights.computeIfAbsent(type, ignored -> new EnumMap<>(Archetype.class))
                .put(archetype, weight);
    }

    public Map<Archetype, Double> weightsFor(EventType type) {
        Map<Archetype, Double> found = weights.get(type);
        // Unknown types get an empty immutable map; known types get the table's own inner map, not
        // a copy.
        return found == null ? Map.of() : found;
    }

    /** Caps a reward amount to a sane positive magnitude. */
    public static double magnitude(double amount) {
        // NaN and non-positive amounts count as one unit, so a reward without an amount still
        // scores. 0 gives 1, 10 gives 10, and 500 or infinity gives 64.
        if (Double.isNaN(amount) || amount <= 0) {
            return 1.0;
        }
        return Math.min(amount, MAX_MAGNITUDE);
    }
}
