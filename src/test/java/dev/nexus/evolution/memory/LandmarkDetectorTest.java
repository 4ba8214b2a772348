/*
 * Builds a core with a 30-second dwell threshold, fires block or crop events at fixed points, then
 * stands still with one-second ticks and inspects world memory, the journey and alerts. The tests
 * check when an automatic waypoint is proposed, which type it gets from the mix of actions, and
 * that a stay close to an existing waypoint adds none.
 */
package dev.nexus.evolution.memory;

import dev.nexus.evolution.alert.Alert;
import dev.nexus.evolution.alert.AlertType;
import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.journey.JourneyEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static dev.nexus.evolution.core.Play.OVERWORLD;
import static dev.nexus.evolution.core.Play.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A long stay in one cell becomes a typed automatic waypoint, unless one is already near. */
class LandmarkDetectorTest {

    @TempDir
    Path dir;

    /**
     * Fires the given event the given number of times at y 64 of (x, z), always with stone as the
     * subject.
     */
    private static void act(Play p, EventType type, int times, double x, double z) {
        for (int i = 0; i < times; i++) {
            p.fire(p.ev(type, "minecraft:stone").at(new Position(x, 64, z)));
        }
    }

    /**
     * One tick per second at the same point, so seconds is the dwell time added.
     */
    private static void stay(Play p, double x, double z, int seconds) {
        for (int i = 0; i < seconds; i++) {
            p.tick(at(x, z, OVERWORLD, "minecraft:plains"), 1_000);
        }
    }

    @Test
    void aLongStayProposesOneTypedLandmarkUnlessAWaypointIsWithinTheMergeRadius() {
        NexusConfig config = new NexusConfig();
        config.landmarkDwellThresholdMillis = 30_000;
        config.notificationDurationMillis = 30_000;
        Play p = new Play(dir, config);
        WorldMemory memory = p.core.worldMemory();
        act(p, EventType.BLOCK_PLACED, 3, 10, 10);
        act(p, EventType.BLOCK_MINED, 5, 10, 10);
        // Twenty seconds is under the threshold and twenty more pass it; five mines against three
        // places make it a MINE.
        stay(p, 10, 10, 20);
        assertEquals(List.of(), memory.all());
        stay(p, 10, 10, 20);

        Waypoint mine = memory.all().get(0);
        // The waypoint is stored at (16, 0, 16), not at the stay point (10, 10), and is flagged as
        // automatic.
        assertEquals(List.of(WaypointType.MINE, new Position(16, 0, 16), OVERWORLD, true),
                List.of(mine.type(), mine.position(), mine.dimension(), mine.automatic()));
        JourneyEntry entry = p.core.timeline(Set.of(JourneyCategory.DISCOVERY), 1).get(0);
        assertEquals("landmark:" + mine.id(), entry.dedupKey());
        assertEquals(Message.of("nexus.journey.landmark_detected", "nexus.waypoint.mine"), entry.title());
        assertTrue(p.core.visibleAlerts(p.now).stream().map(Alert::type).toList().contains(AlertType.DISCOVERY));

        // Another minute on the same spot adds nothing, and the farm stay at (40, 10), about 25
        // blocks from the mine waypoint, is merged away as well.
        stay(p, 10, 10, 60);
        act(p, EventType.CROP_HARVESTED, 2, 40, 10);
        stay(p, 40, 10, 40);
        assertEquals(1, memory.size());

        act(p, EventType.BLOCK_PLACED, 2, 500, 10);
        act(p, EventType.BLOCK_MINED, 1, 500, 10);
        // Far away at x 500, two places against one mine make a BASE, listed after the mine.
        stay(p, 500, 10, 40);
        assertEquals(List.of(WaypointType.MINE, WaypointType.BASE),
                memory.all().stream().map(Waypoint::type).toList());
    }
}
