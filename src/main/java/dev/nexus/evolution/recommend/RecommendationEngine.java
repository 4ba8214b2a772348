/*
 * Builds ranked suggestions from a snapshot of the player's state, the remembered waypoints and
 * the last recorded death. Each rule in recommend is checked on its own and appends at most one
 * Recommendation with a fixed priority; the list is then sorted from highest to lowest priority
 * and cut to the configured maximum. The distance to the nearest home or base is computed once and
 * shared by the inventory and food rules.
 */
package dev.nexus.evolution.recommend;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.death.DeathRecord;
import dev.nexus.evolution.death.DeathTracker;
import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.memory.Waypoint;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.memory.WorldMemory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Produces a small, ordered list of helpful suggestions from the player's live
 * state and remembered world context, using deterministic rules.
 */
public final class RecommendationEngine {

    public static final double FAR_FROM_BASE = 500.0;
    private static final double BASE_NEARBY = 512.0;
    /**
     * Five minutes, 300,000 ms; an older death is no longer offered for item recovery.
     */
    private static final long ITEM_RECOVERY_WINDOW_MILLIS = 5 * 60 * 1000;
    private static final double LOW_HEALTH_RATIO = 0.35;
    private static final int LOW_FOOD = 6;
    private static final int TRAVEL_FOOD = 12;
    private static final double TOOL_WORN = 0.15;
    private static final double ARMOR_WORN = 0.2;
    private static final double INVENTORY_FULL = 0.9;
    private static final double UNMARKED_DISTANCE = 1000.0;

    private final NexusConfig config;
    private final WorldMemory worldMemory;
    private final DeathTracker deathTracker;

    public RecommendationEngine(NexusConfig config, WorldMemory worldMemory, DeathTracker deathTracker) {
        this.config = config;
        this.worldMemory = worldMemory;
        this.deathTracker = deathTracker;
    }

    public List<Recommendation> recommend(PlayerContext ctx, long now) {
        // Disabled suggestions or a missing context return an empty list before any rule runs.
        if (!config.recommendationsEnabled || ctx == null) {
            return List.of();
        }
        List<Recommendation> out = new ArrayList<>();

        // 1) Flee / retreat — highest priority.
        if (ctx.healthRatio() <= LOW_HEALTH_RATIO) {
            out.add(new Recommendation(
                    Message.of("nexus.recommend.retreat"),
                    Message.of("nexus.recommend.retreat.why", percent(ctx.healthRatio())),
                    95));
        }

        // 2) Eat — hunger is separate from health.
        if (ctx.food() <= LOW_FOOD) {
            out.add(new Recommendation(
                    Message.of("nexus.recommend.eat"),
                    Message.of("nexus.recommend.eat.why", ctx.food()),
                    90));
        }

        // 3) Recover items after a recent death.
        Optional<DeathRecord> recent = recentDeathWithItems(now);
        // Minutes since death use integer division, so 150,000 ms shows as 2; recentDeathWithItems
        // already requires a position, so the position branch is the one taken.
        recent.ifPresent(death -> out.add(new Recommendation(
                Message.of("nexus.recommend.recover_items"),
                Message.of("nexus.recommend.recover_items.why",
                        death.hasPosition() ? death.position().shortString() : "?",
                        (now - death.timestamp()) / 60_000),
                85)));

        // 4) Return to a nearby base when the inventory is nearly full.
        Optional<Waypoint> base = worldMemory.nearestOfTypes(ctx.position(), ctx.dimension(),
                WaypointType.HOME, WaypointType.BASE);
        // With no home or base found the distance is Double.MAX_VALUE, which blocks the
        // return-to-base rule and makes the stock-food rule treat the player as far away.
        double distBase = base
                .map(w -> w.position().distanceTo(ctx.position()))
                .orElse(Double.MAX_VALUE);
        // Both conditions are needed: a full inventory alone does not suggest returning when the
        // base is more than 512 away.
        if (ctx.inventoryFillRatio() >= INVENTORY_FULL && distBase <= BASE_NEARBY) {
            out.add(new Recommendation(
                    Message.of("nexus.recommend.return_to_base"),
                    Message.of("nexus.recommend.return_to_base.why",
                            percent(ctx.inventoryFillRatio()), Math.round(distBase)),
                    80));
        }

        // 5) Repair a nearly broken tool.
        if (ctx.hasToolDurability() && ctx.toolDurabilityRatio() <= TOOL_WORN) {
            out.add(new Recommendation(
                    Message.of("nexus.recommend.repair_tool"),
                    Message.of("nexus.recommend.repair_tool.why",
                            ctx.heldItemId() == null ? "?" : ctx.heldItemId(),
                            percent(ctx.toolDurabilityRatio())),
                    75));
        }

        // 6) Repair worn armour.
        if (ctx.hasArmorDurability() && ctx.armorDurabilityRatio() <= ARMOR_WORN) {
            out.add(new Recommendation(
                    Message.of("nexus.recommend.repair_armor"),
                    Message.of("nexus.recommend.repair_armor.why", percent(ctx.armorDurabilityRatio())),
                    65));
        }

        // 7) Stock food when far from home (or with no known home).
        if (ctx.food() <= TRAVEL_FOOD && distBase >= FAR_FROM_BASE) {
            // The sentinel distance prints as "?" so an unknown base is not shown as a huge
            // number.
            out.add(new Recommendation(
                    Message.of("nexus.recommend.stock_food"),
                    Message.of("nexus.recommend.stock_food.why", ctx.food(),
                            distBase == Double.MAX_VALUE ? "?" : String.valueOf(Math.round(distBase))),
                    55));
        }

        // 8) Build shelter at night.
        if (ctx.isNight() && ctx.skyVisible()) {
            // Requires sky visibility, so a player already under cover at night gets no shelter
            // prompt.
            out.add(new Recommendation(
                    Message.of("nexus.recommend.shelter"),
                    Message.of("nexus.recommend.shelter.why"),
                    50));
        }

        // 9) Mark an unknown area as waypoint-worthy.
        if (ctx.position() != null && worldMemory.size() > 0
                && !worldMemory.hasNearby(ctx.position(), ctx.dimension(), UNMARKED_DISTANCE)) {
            // Needs at least one stored waypoint, so empty memory never prompts marking; fires
            // when no waypoint lies within 1000 in this dimension.
            out.add(new Recommendation(
                    Message.of("nexus.recommend.mark_location"),
                    Message.of("nexus.recommend.mark_location.why",
                            Math.round(UNMARKED_DISTANCE)),
                    40));
        }

        // List.sort is stable, so equal priorities would keep rule order; reversed puts the most
        // urgent first.
        out.sort(Comparator.comparingInt(Recommendation::priority).reversed());
        // Returns a view backed by out holding only the top maxRecommendations entries.
        return out.subList(0, Math.min(out.size(), config.maxRecommendations));
    }

    /** A recent death with a known position whose drop may still hold items. */
    private Optional<DeathRecord> recentDeathWithItems(long now) {
        // Keeps the last death only within the window and with a position; deaths with unknown
        // items are kept since they may still hold drops, while ones known to have no items are
        // dropped.
        return deathTracker.lastDeath()
                .filter(death -> now - death.timestamp() <= ITEM_RECOVERY_WINDOW_MILLIS)
                .filter(DeathRecord::hasPosition)
                .filter(death -> !death.itemsKnown() || !death.items().isEmpty());
    }

    private static String percent(double ratio) {
        // Rounds to a whole percent, e.g. 0.347 becomes "35%".
        return Math.round(ratio * 100) + "%";
    }
}
