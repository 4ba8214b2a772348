package dev.nexus.evolution.event;

/**
 * The kind of a runtime game event.
 */
public enum EventType {
    // Session & world
    SESSION_START,
    SESSION_END,

    // Block / item interaction
    BLOCK_MINED,
    BLOCK_PLACED,
    ORE_MINED,
    ITEM_CRAFTED,
    ITEM_USED,
    ITEM_PICKED_UP,
    TOOL_BROKEN,

    // Combat
    DAMAGE_DEALT,
    DAMAGE_TAKEN,
    MOB_KILLED,
    /**
     * Names are persisted by DeathRecord.Moment, so renaming a constant drops saved moments of
     * that type on load. DeathTracker never buffers PLAYER_DEATH.
     */
    PLAYER_DEATH,

    // World / discovery
    BIOME_DISCOVERED,
    STRUCTURE_DISCOVERED,
    DIMENSION_CHANGED,

    // Farming / animals / villagers
    CROP_HARVESTED,
    ANIMAL_BRED,
    VILLAGER_TRADE,

    // Progression
    XP_GAINED,
    LEVEL_UP,
    ADVANCEMENT,

    // Technical
    TECHNICAL_INTERACTION
}
