/*
 * Builds NexusCore instances over a DataStore in a per-test temp directory and checks what a later
 * core on the same file sees after an earlier one shuts down. One test carries mining, building,
 * timeline, waypoints and session figures across a restart. Another corrupts the primary file
 * after two save cycles and expects the older copy to be read. A third hands the core a file with
 * a higher schema version and expects saves to be refused and the bytes left as they were. Every
 * core shares the test's clock field.
 */
package dev.nexus.evolution.storage;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.NexusLogger;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.journey.JourneyRules;
import dev.nexus.evolution.memory.WaypointType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The persistence job: a core saves its sections, and the next core on the same file reads them back. */
class PersistenceTest {

    @TempDir
    Path dir;

    /**
     * Epoch milliseconds; the core's clock lambda reads this field on each call, so assigning it
     * later moves the time every core sees.
     */
    private long now = 1_700_000_000_000L;

    private NexusCore core(Path file) {
        NexusCore core = new NexusCore(new NexusConfig(), NexusLogger.noop(), () -> now,
                new DataStore(file, NexusLogger.noop()), new MigrationManager(NexusLogger.noop()),
                JourneyRules.defaults());
        // The tests read a new core's loaded state right after this returns, so the file has been
        // read by then.
        core.start();
        return core;
    }

    private void mineOre(NexusCore core) {
        // One diamond ore mined at a fixed overworld position; the tests count this as one block
        // mined.
        core.handleEvent(GameEvent.of(EventType.ORE_MINED, now).subject("minecraft:diamond_ore")
                .at(new Position(4, 12, -3)).in("minecraft:overworld").build());
    }

    @Test
    void aSecondCoreOnTheSameFileShowsTheSameState() {
        Path file = dir.resolve("nexus-data.json");
        NexusCore first = core(file);
        mineOre(first);
        first.handleEvent(GameEvent.of(EventType.BLOCK_PLACED, now).subject("minecraft:oak_planks")
                .at(new Position(1, 64, 1)).in("minecraft:overworld").build());
        first.addWaypoint("Home", WaypointType.HOME, new Position(0, 64, 0), "minecraft:overworld", now);
        // The first session ends a minute after it began; the play time compared below comes from
        // this.
        now += 60_000L;
        first.shutdown(now);

        // The first core is already shut down, so this one starts from what that shutdown wrote.
        NexusCore second = core(file);
        assertEquals(1, second.miningAnalyzer().blocksMined());
        assertEquals(1, second.miningAnalyzer().oreCount("minecraft:diamond_ore"));
        assertEquals(1, second.buildingAnalyzer().blocksPlaced());
        // Both cores get the same arguments, so the timelines must match entry for entry.
        assertEquals(first.timeline(Set.of(), 100), second.timeline(Set.of(), 100));
        assertEquals(first.worldMemory().all(), second.worldMemory().all());
        assertEquals(first.sessionStats().totalPlayMillis(), second.sessionStats().totalPlayMillis());
        // Two sessions: the one saved by the first core and the one this core has begun without
        // shutting down.
        assertEquals(2, second.sessionStats().sessionCount());
    }

    @Test
    void aCorruptPrimaryFileLoadsFromTheBackup() throws Exception {
        Path file = dir.resolve("nexus-data.json");
        // Two save cycles: the first shutdown writes a count of 1, the second loads it, mines
        // again and writes 2.
        NexusCore first = core(file);
        mineOre(first);
        first.shutdown(now);
        NexusCore second = core(file);
        mineOre(second);
        second.shutdown(now);
        // Truncated JSON that the parser rejects, replacing the primary file.
        Files.writeString(file, "{\"schemaVersion\": 1, \"sections\": {");

        NexusCore third = core(file);
        // A count of 1, not 2, shows the third core read the copy written by the first shutdown
        // rather than the corrupted file.
        assertEquals(1, third.miningAnalyzer().blocksMined());
        // Recovering from the older copy does not make the save read-only.
        assertFalse(third.isReadOnlySave());
    }

    @Test
    void aFileFromANewerSchemaIsReadOnlyAndLeftUnchanged() throws Exception {
        Path file = dir.resolve("nexus-data.json");
        Files.writeString(file, "{\"schemaVersion\": 2, \"sections\": {\"mining\": {\"blocksMined\": 7}}}");
        // Kept to prove afterwards that neither save nor shutdown wrote the file.
        byte[] before = Files.readAllBytes(file);

        NexusCore core = core(file);
        assertTrue(core.isReadOnlySave());
        mineOre(core);
        // Save reports false when it refuses to write.
        assertFalse(core.save(now));
        core.shutdown(now);
        assertArrayEquals(before, Files.readAllBytes(file));
    }
}
