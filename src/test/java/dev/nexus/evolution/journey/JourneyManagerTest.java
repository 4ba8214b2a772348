/*
 * Runs a core through the Play harness with a movable clock and reads the journey back, newest
 * entry first, as dedup keys or milestone titles. A fresh core already holds a spawn entry. The
 * tests cover which events create entries and which repeats are ignored, how the cap and retention
 * remove entries, and the counter and travel milestones that the core adds as totals cross a
 * threshold.
 */
package dev.nexus.evolution.journey;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.i18n.Message;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static dev.nexus.evolution.core.Play.OVERWORLD;
import static dev.nexus.evolution.core.Play.at;
import static dev.nexus.evolution.event.EventType.BIOME_DISCOVERED;
import static dev.nexus.evolution.event.EventType.BLOCK_MINED;
import static dev.nexus.evolution.event.EventType.BLOCK_PLACED;
import static dev.nexus.evolution.event.EventType.DIMENSION_CHANGED;
import static dev.nexus.evolution.event.EventType.ITEM_CRAFTED;
import static dev.nexus.evolution.event.EventType.LEVEL_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The journey: firsts, level milestones, pruning, retention, and the core's counter and travel milestones. */
class JourneyManagerTest {

    /**
     * One day in milliseconds, used to move the harness clock past day-sized windows.
     */
    private static final long DAY = 86_400_000L;

    @TempDir
    Path dir;

    /**
     * Titles of the ten newest milestone entries, newest first.
     */
    private static List<Message> milestones(Play p) {
        return p.core.timeline(Set.of(JourneyCategory.MILESTONE), 10).stream().map(JourneyEntry::title).toList();
    }

    @Test
    void aFirstIsRecordedOncePerKeyAndOnlyForSignificantSubjects() {
        Play p = new Play(dir, new NexusConfig());
        // The stick is not recorded; two days later the repeated forest and pickaxe add nothing,
        // so they keep their first places below the new desert.
        p.fire(BIOME_DISCOVERED, "minecraft:forest", 1);
        p.fire(ITEM_CRAFTED, "minecraft:stick", 1);
        p.fire(ITEM_CRAFTED, "minecraft:diamond_pickaxe", 1);
        p.now += 2 * DAY;
        p.fire(BIOME_DISCOVERED, "minecraft:forest", 1);
        p.fire(ITEM_CRAFTED, "minecraft:diamond_pickaxe", 1);
        p.fire(BIOME_DISCOVERED, "minecraft:desert", 1);
        assertEquals(List.of("biome:minecraft:desert", "item:minecraft:diamond_pickaxe",
                "biome:minecraft:forest", "spawn"), p.timelineKeys());
    }

    @Test
    void onlyMilestoneLevelsEnterTheJourney() {
        Play p = new Play(dir, new NexusConfig());
        // Of levels 4, 5, 7 and 10, only 5 and 10 are recorded, and the title carries the level as
        // its argument.
        for (int level : new int[] {4, 5, 7, 10}) {
            p.now += 1_000;
            p.fire(LEVEL_UP, null, level);
        }
        assertEquals(List.of("level:10", "level:5", "spawn"), p.timelineKeys());
        assertEquals(Message.of("nexus.journey.level_milestone", 10), milestones(p).get(0));
    }

    @Test
    void pruningDropsTheLowestPriorityFirstThenTheOldest() {
        NexusConfig config = new NexusConfig();
        config.maxTimelineEvents = 50;
        Play p = new Play(dir, config);
        // 51 biomes, one dimension entry after b24 and the spawn entry make 53 against a cap of
        // 50, so 3 go: the dimension entry, though newer than most, ranks lowest, then the two
        // oldest, spawn and b0, leaving b1 as the oldest.
        for (int i = 0; i < 51; i++) {
            p.now += 1_000;
            p.fire(BIOME_DISCOVERED, "b" + i, 1);
            if (i == 24) {
                p.fire(DIMENSION_CHANGED, "minecraft:the_nether", 1);
            }
        }
        List<String> keys = p.timelineKeys();
        assertEquals(50, keys.size());
        assertFalse(keys.contains("dimension:minecraft:the_nether"));
        assertEquals("biome:b1", keys.get(keys.size() - 1));
        assertEquals(3, p.core.diagnostics().prunedTimelineEntries());
    }

    @Test
    void retentionDropsOldEntriesButKeepsMilestones() {
        NexusConfig config = new NexusConfig();
        // A retention of one day removes the forest and spawn entries, both two days old, when the
        // core shuts down, yet the level 5 milestone of the same age stays.
        config.dataRetentionDays = 1;
        Play p = new Play(dir, config);
        p.fire(LEVEL_UP, null, 5);
        p.fire(BIOME_DISCOVERED, "minecraft:forest", 1);
        p.now += 2 * DAY;
        p.fire(BIOME_DISCOVERED, "minecraft:desert", 1);
        p.core.shutdown(p.now);
        assertEquals(List.of("biome:minecraft:desert", "level:5"), p.timelineKeys());
    }

    @Test
    void theCoreAddsEachCounterAndTravelMilestoneOnceWhenReached() {
        Play p = new Play(dir, new NexusConfig());
        // Totals one short of each threshold: 999 mined, 999 placed, and 399 steps of 25 blocks
        // for 9,975 blocks travelled, so nothing but spawn appears yet.
        p.fire(BLOCK_MINED, "minecraft:stone", 999);
        p.fire(BLOCK_PLACED, "minecraft:dirt", 999);
        for (int x = 0; x < 10_000; x += 25) {
            p.tick(at(x, 0, OVERWORLD, "minecraft:plains"), 1_000);
        }
        assertEquals(List.of("spawn"), p.timelineKeys());
        // One more of each reaches 1,000, 1,000 and 10,000 blocks; the travel title carries 10 for
        // 10,000 blocks, and the three appear newest first.
        p.fire(BLOCK_MINED, "minecraft:stone", 1);
        p.fire(BLOCK_PLACED, "minecraft:dirt", 1);
        p.tick(at(10_000, 0, OVERWORLD, "minecraft:plains"), 1_000);
        List<Message> reached = List.of(Message.of("nexus.journey.travel_milestone", 10),
                Message.of("nexus.journey.building_milestone", 1_000),
                Message.of("nexus.journey.mining_milestone", 1_000));
        assertEquals(reached, milestones(p));
        // Going past the thresholds again adds no second copy.
        p.fire(BLOCK_MINED, "minecraft:stone", 1);
        p.tick(at(10_025, 0, OVERWORLD, "minecraft:plains"), 1_000);
        assertEquals(reached, milestones(p));
    }
}
