package dev.nexus.evolution.analytics;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.i18n.Message;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static dev.nexus.evolution.core.Play.OVERWORLD;
import static dev.nexus.evolution.core.Play.at;
import static dev.nexus.evolution.event.EventType.DAMAGE_DEALT;
import static dev.nexus.evolution.event.EventType.DAMAGE_TAKEN;
import static dev.nexus.evolution.event.EventType.MOB_KILLED;
import static dev.nexus.evolution.event.EventType.PLAYER_DEATH;
import static dev.nexus.evolution.event.EventType.SESSION_END;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Combat: the hints a closed fight earns, and the idle timeout that closes it. */
class CombatAnalyzerTest {

    @TempDir
    Path dir;

    private static List<String> hints(Play p) {
        return p.core.combatAnalyzer().lastSession().hints().stream().map(Message::key).toList();
    }

    @Test
    void aClosedFightEarnsTheHintsItsNumbersCallFor() {
        Play p = new Play(dir, new NexusConfig());
        p.fire(DAMAGE_DEALT, "minecraft:iron_sword", 6);
        p.fire(MOB_KILLED, "minecraft:zombie", 1);
        p.fire(SESSION_END, null, 1);
        assertEquals(List.of("nexus.combat.hint.clean"), hints(p));

        p.fire(DAMAGE_DEALT, "minecraft:iron_sword", 2);
        p.fire(DAMAGE_TAKEN, "minecraft:creeper", 15);
        p.fire(p.ev(PLAYER_DEATH, null).at(new Position(0, 64, 0)));
        assertEquals(List.of("nexus.combat.hint.fatal", "nexus.combat.hint.reposition"), hints(p));

        p.fire(DAMAGE_TAKEN, "minecraft:skeleton", 1);
        for (int i = 0; i < 6; i++) {
            p.fire(DAMAGE_DEALT, "minecraft:bow", 1);
            p.now += 6_200;
        }
        p.fire(SESSION_END, null, 1);
        assertEquals(List.of("nexus.combat.hint.long_fight"), hints(p));
    }

    @Test
    void aFightIdleForLongerThanTheTimeoutIsClosedAtItsLastHit() {
        Play p = new Play(dir, new NexusConfig());
        long lastHit = p.now;
        p.fire(DAMAGE_DEALT, "minecraft:iron_sword", 3);
        p.tick(at(0, 0, OVERWORLD, "minecraft:plains"), CombatAnalyzer.COMBAT_TIMEOUT_MILLIS);
        assertTrue(p.core.combatAnalyzer().inCombat());
        p.tick(at(0, 0, OVERWORLD, "minecraft:plains"), 1);
        assertFalse(p.core.combatAnalyzer().inCombat());
        assertEquals(lastHit, p.core.combatAnalyzer().lastSession().end());
    }
}
