/*
 * Shows that when one listener keeps throwing, the others still run, and that the throwing one is
 * switched off after a set number of failures. The journey rules get null as their second argument
 * where the defaults have a value. That makes the journey listener throw a NullPointerException on
 * each mined block, while mining and exploration keep counting.
 */
package dev.nexus.evolution.event;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.SubsystemGuard;
import dev.nexus.evolution.journey.JourneyRules;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A listener that throws is isolated by its guard, then disabled, and named in the diagnostics. */
class EventBusTest {

    @TempDir
    Path dir;

    @Test
    void aThrowingListenerIsIsolatedThenDisabledAfterTheFailureLimit() {
        JourneyRules d = JourneyRules.defaults();
        Play p = new Play(dir, new NexusConfig(), new JourneyRules(d.significantItems(), null,
                d.bossEntities(), d.levelMilestones(), d.minedMilestones(), d.placedMilestones(),
                d.travelMilestonesMetres()));
        // FAILURE_LIMIT - 1 failures stay under the limit. The journey listener stays enabled, and
        // its errors fold into a single diagnostics line that carries a count.
        for (int i = 1; i < SubsystemGuard.FAILURE_LIMIT; i++) {
            p.fire(EventType.BLOCK_MINED, "minecraft:stone", 1);
        }
        assertEquals(SubsystemGuard.FAILURE_LIMIT - 1, p.core.miningAnalyzer().blocksMined());
        assertEquals(List.of(), p.core.diagnostics().disabledSubsystems());
        List<String> errors = p.core.diagnostics().subsystemErrors();
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).startsWith("journey x" + (SubsystemGuard.FAILURE_LIMIT - 1)
                + ": NullPointerException"), errors.get(0));
        p.fire(EventType.BIOME_DISCOVERED, "minecraft:forest", 1);
        assertEquals(List.of("biome:minecraft:forest", "spawn"), p.timelineKeys());

        // This mined block is the failure that reaches the limit. The desert biome that follows
        // adds no journey entry, yet the biome count still reaches 2.
        p.fire(EventType.BLOCK_MINED, "minecraft:stone", 1);
        p.fire(EventType.BIOME_DISCOVERED, "minecraft:desert", 1);
        assertEquals(List.of("journey"), p.core.diagnostics().disabledSubsystems());
        assertEquals(2, p.core.explorationAnalyzer().biomeCount());
        assertEquals(List.of("biome:minecraft:forest", "spawn"), p.timelineKeys());
    }
}
