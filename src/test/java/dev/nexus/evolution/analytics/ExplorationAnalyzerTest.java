package dev.nexus.evolution.analytics;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static dev.nexus.evolution.analytics.ExplorationAnalyzer.sector;
import static dev.nexus.evolution.core.Play.OVERWORLD;
import static dev.nexus.evolution.core.Play.at;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Exploration: compass sectors, the direction explored least, the biome visited most, and distance. */
class ExplorationAnalyzerTest {

    @TempDir
    Path dir;

    @Test
    void theSectorIsTheCompassDirectionFromTheOriginWithNorthAlongNegativeZ() {
        Position o = new Position(100, 64, 100);
        assertEquals("north", sector(o, o));
        assertEquals("north", sector(o, new Position(104, 0, 90)));
        assertEquals("north_east", sector(o, new Position(105, 0, 90)));
        assertEquals("east", sector(o, new Position(110, 64, 100)));
        assertEquals("south_east", sector(o, new Position(110, 64, 110)));
        assertEquals("south", sector(o, new Position(100, 64, 110)));
        assertEquals("west", sector(o, new Position(90, 64, 100)));
        assertEquals("north_west", sector(o, new Position(90, 64, 90)));
    }

    @Test
    void theLeastExploredDirectionIsTheSectorWalkedLeast() {
        Play p = new Play(dir, new NexusConfig());
        p.tick(at(0, 0, OVERWORLD, "minecraft:plains"), 1_000);
        for (int angle : new int[] {45, 90, 135, 180, 225, 270, 315, 0, 45, 90, 135, 225, 270, 315, 0}) {
            double r = Math.toRadians(angle);
            p.tick(at(20 * Math.sin(r), -20 * Math.cos(r), OVERWORLD, "minecraft:plains"), 1_000);
        }
        assertEquals("south", p.core.explorationAnalyzer().leastExploredDirection());
    }

    @Test
    void theMostVisitedBiomeIsTheOneWithTheMostTimeNotTheMostSamples() {
        Play p = new Play(dir, new NexusConfig());
        for (int i = 0; i < 3; i++) {
            p.tick(at(0, 0, OVERWORLD, "minecraft:forest"), 1_000);
        }
        p.tick(at(0, 0, OVERWORLD, "minecraft:plains"), 4_000);
        p.tick(at(0, 0, OVERWORLD, "minecraft:desert"), 1_000);
        assertEquals("minecraft:plains", p.core.explorationAnalyzer().mostVisitedBiome());
    }

    @Test
    void teleportsAndDimensionChangesAreNotCountedAsDistance() {
        Play p = new Play(dir, new NexusConfig());
        String nether = "minecraft:the_nether";
        double[][] steps = {{0, 0}, {10, 0}, {100, 0}, {110, 0}, {115, 1}, {125, 1}};
        for (double[] s : steps) {
            p.tick(at(s[0], 0, s[1] == 0 ? OVERWORLD : nether, "minecraft:plains"), 1_000);
        }
        p.fire(p.ev(EventType.DIMENSION_CHANGED, nether));
        p.tick(at(130, 0, nether, "minecraft:plains"), 1_000);
        p.tick(at(140, 0, nether, "minecraft:plains"), 1_000);
        p.tick(at(140 + ExplorationAnalyzer.TELEPORT_THRESHOLD, 0, nether, "minecraft:plains"), 1_000);
        assertEquals(40 + ExplorationAnalyzer.TELEPORT_THRESHOLD,
                p.core.explorationAnalyzer().distanceBlocks(), 1e-9);
    }
}
