package dev.nexus.evolution.analytics;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static dev.nexus.evolution.event.EventType.BLOCK_MINED;
import static dev.nexus.evolution.event.EventType.ORE_MINED;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Mining: the ore breakdown and the best blocks-per-hour estimate. */
class MiningAnalyzerTest {

    @TempDir
    Path dir;

    @Test
    void oresAreBrokenDownWhileEveryBrokenBlockCountsAsMined() {
        Play p = new Play(dir, new NexusConfig());
        p.fire(ORE_MINED, "minecraft:diamond_ore", 2);
        p.fire(ORE_MINED, "minecraft:iron_ore", 1);
        p.fire(BLOCK_MINED, "minecraft:stone", 5);
        assertEquals(Map.of("minecraft:diamond_ore", 2L, "minecraft:iron_ore", 1L),
                p.core.miningAnalyzer().oreBreakdown());
        assertEquals(8, p.core.miningAnalyzer().blocksMined());
    }

    @Test
    void bestRateComesOnlyFromASessionLongAndBusyEnough() {
        Play p = new Play(dir, new NexusConfig());
        MiningAnalyzer mining = p.core.miningAnalyzer();
        p.fire(BLOCK_MINED, "minecraft:stone", 150);
        p.now += 30_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 50);
        p.now += 121_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 10);
        p.now += 100_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 89);
        p.now += 121_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 60);
        assertEquals(-1.0, mining.bestBlocksPerHourEstimate());

        p.now += 60_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 60);
        p.now += 121_000;
        p.fire(BLOCK_MINED, "minecraft:stone", 1);
        assertEquals(7_200.0, mining.bestBlocksPerHourEstimate(), 1e-9);
    }
}
