package dev.nexus.evolution.analytics;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** Building: sessions cut by the quiet gap, their bounding boxes and their symmetry. */
class BuildingAnalyzerTest {

    @TempDir
    Path dir;

    private static void place(Play p, double x, double y, double z) {
        p.fire(p.ev(EventType.BLOCK_PLACED, "minecraft:stone_bricks").at(new Position(x, y, z)));
        p.now += 1_000;
    }

    @Test
    void theQuietGapSplitsSessionsAndEachKeepsItsBoundingBox() {
        Play p = new Play(dir, new NexusConfig());
        place(p, -1.5, 64, 3);
        place(p, 2.2, 66, -4.1);
        p.now += BuildingAnalyzer.SESSION_GAP_MILLIS - 1_000;
        long third = p.now;
        place(p, 0, 70, 0);
        p.now += BuildingAnalyzer.SESSION_GAP_MILLIS;
        place(p, 5, 64, 5);
        p.fire(EventType.SESSION_END, null, 1);

        List<BuildSession> sessions = p.core.buildingAnalyzer().recentSessions();
        assertEquals(2, sessions.size());
        BuildSession first = sessions.get(0);
        assertEquals(List.of(3L, third, -2, 64, -5, 2, 70, 3, 5, 7, 9), List.of(first.blocks(), first.end(),
                first.minX(), first.minY(), first.minZ(), first.maxX(), first.maxY(), first.maxZ(),
                first.width(), first.height(), first.depth()));
        assertEquals(third + 1_000 + BuildingAnalyzer.SESSION_GAP_MILLIS, sessions.get(1).start());
        assertEquals(1L, sessions.get(1).blocks());
    }

    @Test
    void symmetryScoresAMirroredBuildAboveAnUnsymmetricOneAndNeedsEnoughPositions() {
        Play p = new Play(dir, new NexusConfig());
        for (int x = -2; x <= 2; x++) {
            for (int y = 64; y < 68; y++) {
                place(p, x, y, -3.5);
            }
        }
        p.fire(EventType.SESSION_END, null, 1);
        for (int i = 0; i < 20; i++) {
            place(p, i, 70, i);
        }
        p.fire(EventType.SESSION_END, null, 1);
        for (int x = -9; x <= 9; x++) {
            place(p, x, 64, 0);
        }
        p.fire(EventType.SESSION_END, null, 1);

        List<BuildSession> sessions = p.core.buildingAnalyzer().recentSessions();
        assertEquals(1.0, sessions.get(0).symmetryRatio());
        assertEquals(0.0, sessions.get(1).symmetryRatio());
        assertFalse(sessions.get(2).hasSymmetry());
    }
}
