/*
 * Queries recommendations from a core under player contexts built by the Play helpers, after
 * adding a home waypoint or firing deaths that carry an item list, and compares the returned title
 * keys with the nexus.recommend. prefix removed.
 */
package dev.nexus.evolution.recommend;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.memory.WaypointType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static dev.nexus.evolution.core.Play.OVERWORLD;
import static dev.nexus.evolution.core.Play.at;
import static dev.nexus.evolution.core.Play.vitals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Recommendations: each rule's trigger, their priority order, the cap, and item recovery. */
class RecommendationEngineTest {

    /**
     * A context that triggers no rule by itself, used where only stored state should matter.
     */
    private static final PlayerContext HEALTHY = vitals(20, 20, -1, -1, 0, 6_000);

    @TempDir
    Path dir;

    private static List<String> keys(Play p, PlayerContext context) {
        return p.core.recommendations(context, p.now).stream()
                .map(r -> r.title().key().substring("nexus.recommend.".length())).toList();
    }

    private static void die(Play p, String items) {
        p.fire(p.ev(EventType.PLAYER_DEATH, null).at(new Position(0, 64, 0)).meta("items", items));
    }

    @Test
    void eachRuleFiresOnItsTriggerInPriorityOrderUpToTheCap() {
        NexusConfig config = new NexusConfig();
        config.maxRecommendations = 10;
        Play p = new Play(dir, config);
        // A new core with a healthy player has nothing to suggest.
        assertEquals(List.of(), keys(p, HEALTHY));
        p.core.addWaypoint("Home", WaypointType.HOME, new Position(505, 64, 0), OVERWORLD, p.now);
        // With a home at x 505 and the player at x 3,000, the only suggestion is mark_location.
        assertEquals(List.of("mark_location"), keys(p, at(3_000, 0, OVERWORLD, "minecraft:plains")));
        die(p, "minecraft:diamond");
        p.now += 60_000;

        PlayerContext worst = vitals(5, 5, 0.1, 0.1, 0.95, 18_000);
        // The worst vitals trigger every other rule at once, returned in fixed priority order;
        // lowering the cap on the live config to 3 keeps the first three.
        assertEquals(List.of("retreat", "eat", "recover_items", "return_to_base", "repair_tool", "repair_armor",
                "stock_food", "shelter"), keys(p, worst));
        config.maxRecommendations = 3;
        assertEquals(List.of("retreat", "eat", "recover_items"), keys(p, worst));
    }

    @Test
    void recoveringItemsIsSuggestedOnlyAfterARecentDeathWithItems() {
        Play p = new Play(dir, new NexusConfig());
        // Recovery is offered up to exactly five minutes after a death with items and not 1 ms
        // later, and a death whose item list is empty offers nothing.
        die(p, "minecraft:diamond,minecraft:bread");
        p.now += 5 * 60_000;
        assertEquals(List.of("recover_items"), keys(p, HEALTHY));
        p.now += 1;
        assertEquals(List.of(), keys(p, HEALTHY));
        die(p, "");
        assertEquals(List.of(), keys(p, HEALTHY));
    }
}
