/*
 * Holds one read-only frame of dashboard data: player, position, vitals, profile, lifetime
 * counters, recent journey, recommendations and alerts, so a screen can draw from one consistent
 * set of values.
 */
package dev.nexus.evolution.core;

import dev.nexus.evolution.alert.Alert;
import dev.nexus.evolution.journey.JourneyEntry;
import dev.nexus.evolution.profile.PlayerProfile;
import dev.nexus.evolution.recommend.Recommendation;

import java.util.List;

/** Everything a dashboard screen needs, gathered in one immutable pass. */
public record DashboardSnapshot(
        String playerName,
        long totalPlayMillis,
        long sessionPlayMillis,
        String dimension,
        Position position,
        String biome,
        double health,
        double maxHealth,
        int food,
        int armorPoints,
        double armorDurabilityRatio,
        int xpLevel,
        PlayerProfile profile,
        long blocksMined,
        long blocksPlaced,
        double distanceKilometres,
        int biomeCount,
        int structureCount,
        int dimensionCount,
        long undergroundMillis,
        long mobsDefeated,
        int deathCount,
        int waypointCount,
        List<JourneyEntry> recentJourney,
        List<Recommendation> recommendations,
        List<Alert> alerts
) {
    /**
     * Null lists become empty lists, and the others are copied with List.copyOf. Later changes to
     * the caller's lists do not show through, and the snapshot's lists cannot be modified.
     * List.copyOf rejects null elements.
     */
    public DashboardSnapshot {
        recentJourney = List.copyOf(recentJourney == null ? List.of() : recentJourney);
        recommendations = List.copyOf(recommendations == null ? List.of() : recommendations);
        alerts = List.copyOf(alerts == null ? List.of() : alerts);
    }
}
