package dev.nexus.evolution.alert;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Play;
import dev.nexus.evolution.i18n.Message;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static dev.nexus.evolution.alert.AlertType.DEATH_SAVED;
import static dev.nexus.evolution.alert.AlertType.DISCOVERY;
import static dev.nexus.evolution.alert.AlertType.LOW_HEALTH;
import static dev.nexus.evolution.alert.AlertType.MILESTONE;
import static dev.nexus.evolution.core.Play.vitals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Alerts: hysteresis, cooldown, the cap on active alerts, and expiry. */
class AlertManagerTest {

    private static final long T = 1_700_000_000_000L;
    private static final Message M = Message.of("nexus.alert.milestone");

    @TempDir
    Path dir;

    private static List<AlertType> types(List<Alert> alerts) {
        return alerts.stream().map(Alert::type).toList();
    }

    @Test
    void aConditionFiresOnceAndRearmsOnlyPastTheRearmLine() {
        Play p = new Play(dir, new NexusConfig());
        List<List<AlertType>> seen = new java.util.ArrayList<>();
        for (double health : new double[] {6, 6, 10, 6, 12, 6}) {
            p.tick(vitals(health, 20, -1, -1, 0, 6_000), 61_000);
            seen.add(types(p.core.visibleAlerts(p.now)));
        }
        List<AlertType> none = List.of();
        assertEquals(List.of(List.of(LOW_HEALTH), none, none, none, none, List.of(LOW_HEALTH)), seen);
    }

    @Test
    void theCooldownHoldsBackTheSameTypeAndKeyOnly() {
        AlertManager alerts = new AlertManager(new NexusConfig());
        assertTrue(alerts.raise(MILESTONE, M, T, "a"));
        assertFalse(alerts.raise(MILESTONE, M, T + 59_999, "a"));
        assertTrue(alerts.raise(MILESTONE, M, T + 1, "b"));
        assertTrue(alerts.raise(DISCOVERY, M, T + 2, "a"));
        assertTrue(alerts.raise(MILESTONE, M, T + 60_000, "a"));
    }

    @Test
    void theCapKeepsTheMostSevereAlerts() {
        AlertManager alerts = new AlertManager(new NexusConfig());
        alerts.raise(MILESTONE, M, T, "a");
        alerts.raise(LOW_HEALTH, M, T, null);
        alerts.raise(DISCOVERY, M, T, "b");
        alerts.raise(DEATH_SAVED, M, T, "c");
        alerts.raise(DISCOVERY, M, T + 1, "d");
        assertEquals(List.of(LOW_HEALTH, DEATH_SAVED, MILESTONE), types(alerts.visible(T + 1)));
    }

    @Test
    void anAlertExpiresAfterTheNotificationDuration() {
        NexusConfig config = new NexusConfig();
        AlertManager alerts = new AlertManager(config);
        alerts.raise(DISCOVERY, M, T, "a");
        assertEquals(1, alerts.visible(T + config.notificationDurationMillis - 1).size());
        assertEquals(0, alerts.visible(T + config.notificationDurationMillis).size());
    }
}
