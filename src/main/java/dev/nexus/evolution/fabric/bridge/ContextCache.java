package dev.nexus.evolution.fabric.bridge;

import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;

import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Builds {@link PlayerContext} snapshots without re-reading everything on each
 * call.
 *
 * <p>Biome and dimension are looked up again only when the player has moved to
 * another block or the slow values are refreshed. Inventory fill and armour
 * durability are refreshed every {@link #SLOW_INTERVAL_TICKS} calls.
 */
public final class ContextCache {

    /** World time is reported modulo this period. */
    private static final long WORLD_TIME_PERIOD = 24000L;

    /**
     * The slow values (inventory scan, armour durability) are sampled on this
     * period instead of on every tick.
     */
    private static final int SLOW_INTERVAL_TICKS = 20;

    /**
     * Starts at 0, so the first build does the slow refresh. Invalidate sets it back to 0 for the
     * same effect.
     */
    private int ticksUntilSlowRefresh;

    /**
     * Long.MIN_VALUE means no position yet, which forces the biome and dimension lookup.
     */
    private long lastBlockPos = Long.MIN_VALUE;
    private String biome;
    private String dimension;
    private double inventoryFill;
    /**
     * -1 means no armour piece has durability, the same as worstArmorRatio returns.
     */
    private double armorDurability = -1.0;

    public PlayerContext build(class_746 player, class_638 world) {
        class_2338 pos = player.method_24515();
        long packedPos = packed(pos);
        boolean movedBlock = packedPos != lastBlockPos;
        lastBlockPos = packedPos;

        // Each slow refresh also forces the biome and dimension lookup, so those are read again at
        // least every 20 calls even when the player stands still.
        if (--ticksUntilSlowRefresh <= 0) {
            ticksUntilSlowRefresh = SLOW_INTERVAL_TICKS;
            inventoryFill = ContextFactory.inventoryFill(player);
            armorDurability = ContextFactory.worstArmorRatio(player);
            movedBlock = true;
        }
        if (movedBlock) {
            biome = ContextFactory.biomeId(world, pos);
            dimension = ContextFactory.dimensionId(world);
        }

        // Every value not cached above is read fresh on each call.
        return new PlayerContext(
                new Position(player.method_23317(), player.method_23318(), player.method_23321()),
                dimension,
                biome,
                player.method_6032(),
                player.method_6063(),
                player.method_7344().method_7586(),
                player.method_6096(),
                armorDurability,
                ContextFactory.durabilityRatio(player.method_6047()),
                player.field_7520,
                inventoryFill,
                ContextFactory.itemId(player.method_6047()),
                world.method_8311(pos.method_10084()),
                world.method_8532() % WORLD_TIME_PERIOD,
                0L
        );
    }

    /**
     * Forces the next snapshot to be rebuilt from a fresh read. Cheap enough to
     * call for any hint of change.
     */
    public void invalidate() {
        ticksUntilSlowRefresh = 0;
        lastBlockPos = Long.MIN_VALUE;
        biome = null;
        dimension = null;
        inventoryFill = 0.0;
        armorDurability = -1.0;
    }

    /**
     * Only the block position matters for deciding whether the biome or
     * dimension lookup can be skipped.
     */
    private static long packed(class_2338 pos) {
        // Packs the three coordinates into one long for a cheap comparison with lastBlockPos. Only
        // equality with the previous call is used.
        return (long) pos.method_10263() << 38 ^ (long) pos.method_10264() << 20 ^ pos.method_10260();
    }
}
