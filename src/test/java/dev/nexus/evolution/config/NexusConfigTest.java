/*
 * Checks how NexusConfig.fromJson turns parsed JSON into settings. Keys that are absent keep the
 * values of a fresh NexusConfig, numbers outside their range are pulled to the nearest bound, and
 * unknown enum names fall back. Performance mode sets floors on intervals and ceilings on limits.
 * Each case parses a JSON literal through the read helper, then compares single fields or the
 * whole config serialized without pretty printing.
 */
package dev.nexus.evolution.config;

import dev.nexus.evolution.storage.Json;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Reading the config file: defaults, clamps, enum fallbacks and performance mode. */
class NexusConfigTest {

    private static NexusConfig read(String json) {
        return NexusConfig.fromJson(Json.parse(json));
    }

    @Test
    void missingKeysTakeDefaultsAndOutOfRangeValuesAreClamped() {
        // hudScale 9 clamps down to 3.0, maxActiveAlerts 0 rises to 1, and a 1 ms cooldown rises
        // to 5000. Comparing the serialized JSON of both configs also checks, in one step, that
        // every other field kept its default.
        NexusConfig read = read("{\"hudScale\": 9, \"maxActiveAlerts\": 0, \"alertCooldownMillis\": 1,"
                + " \"landmarkCellSize\": 64, \"enabled\": false}");
        NexusConfig expected = new NexusConfig();
        expected.hudScale = 3.0;
        expected.maxActiveAlerts = 1;
        expected.alertCooldownMillis = 5_000L;
        expected.landmarkCellSize = 64;
        expected.enabled = false;
        assertEquals(expected.toJson().write(false), read.toJson().write(false));
    }

    @Test
    void performanceModeRaisesIntervalsLowersLimitsAndStopsAnimation() {
        NexusConfig plain = read("{\"performanceMode\": true}");
        assertEquals(15_000L, plain.routeSampleIntervalMillis);
        assertEquals(1_000, plain.maxRoutePoints);
        assertEquals(AnimationLevel.NONE, plain.animationLevel);
        assertEquals(120_000L, plain.autoSaveIntervalMillis);

        // Values already past what performance mode sets are kept as they are, so the mode acts as
        // a floor on intervals and a ceiling on limits rather than as fixed values.
        NexusConfig beyond = read("{\"performanceMode\": true, \"routeSampleIntervalMillis\": 60000,"
                + " \"maxRoutePoints\": 500, \"autoSaveIntervalMillis\": 300000}");
        assertEquals(60_000L, beyond.routeSampleIntervalMillis);
        assertEquals(500, beyond.maxRoutePoints);
        assertEquals(300_000L, beyond.autoSaveIntervalMillis);
    }

    @Test
    void enumNamesMatchIgnoringCaseAndUnknownNamesFallBack() {
        NexusConfig known = read("{\"hudAnchor\": \"bottom_right\", \"animationLevel\": \"Reduced\"}");
        assertEquals(HudAnchor.BOTTOM_RIGHT, known.hudAnchor);
        assertEquals(AnimationLevel.REDUCED, known.animationLevel);
        NexusConfig unknown = read("{\"hudAnchor\": \"MIDDLE\", \"animationLevel\": \"SLOW\"}");
        assertEquals(HudAnchor.TOP_LEFT, unknown.hudAnchor);
        assertEquals(AnimationLevel.FULL, unknown.animationLevel);
    }
}
