/*
 * Fires kills and structure discoveries into a core with saturation 100 and reads the profile
 * before and after one half-life and after more kills. The expected values fit mastery = 100 × raw
 * / (raw + 100) and share = 100 × raw / sum of raw scores.
 */
package dev.nexus.evolution.profile;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static dev.nexus.evolution.event.EventType.MOB_KILLED;
import static dev.nexus.evolution.event.EventType.STRUCTURE_DISCOVERED;
import static dev.nexus.evolution.profile.Archetype.COMBAT;
import static dev.nexus.evolution.profile.Archetype.EXPLORATION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The profile: dominant archetype, mastery against saturation, share of activity, half-life decay. */
class EvolutionEngineTest {

    @TempDir
    Path dir;

    @Test
    void theProfileRanksArchetypesAndScoresDecayByHalfLife() {
        NexusConfig config = new NexusConfig();
        config.archetypeSaturation = 100;
        Play p = new Play(dir, config);
        assertNull(p.core.profile(p.now).dominant());
        // 25 kills give COMBAT 100 and 25 structures give EXPLORATION 300, so mastery is 50 and 75
        // and the shares are 25 and 75.
        p.fire(MOB_KILLED, "minecraft:zombie", 25);
        p.fire(STRUCTURE_DISCOVERED, "minecraft:village", 25);

        PlayerProfile fresh = p.core.profile(p.now);
        assertEquals(EXPLORATION, fresh.dominant());
        assertEquals(50.0, fresh.mastery(COMBAT), 1e-9);
        assertEquals(75.0, fresh.mastery(EXPLORATION), 1e-9);
        assertEquals(25.0, fresh.share(COMBAT), 1e-9);
        assertEquals(75.0, fresh.share(EXPLORATION), 1e-9);

        // After one half-life both raw scores halve: COMBAT at 50 has mastery 100 × 50 / 150 =
        // 100/3, while its share stays 25.
        p.now += (long) (config.archetypeHalfLifeHours * 3_600_000L);
        PlayerProfile later = p.core.profile(p.now);
        assertEquals(50.0, later.raw().get(COMBAT), 1e-9);
        assertEquals(100.0 / 3, later.mastery(COMBAT), 1e-9);
        assertEquals(25.0, later.share(COMBAT), 1e-9);

        // 50 more kills add 200 onto the decayed 50, giving 250 against EXPLORATION's 150.
        p.fire(MOB_KILLED, "minecraft:zombie", 50);
        assertEquals(250.0, p.core.profile(p.now).raw().get(COMBAT), 1e-9);
        assertEquals(COMBAT, p.core.profile(p.now).dominant());
    }
}
