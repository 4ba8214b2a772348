package dev.nexus.evolution.core;

import java.util.List;

/** Health numbers for the diagnostics screen. */
public record Diagnostics(
        int schemaVersion,
        boolean readOnlySave,
        long eventsDispatched,
        int listenerCount,
        int timelineSize,
        int prunedTimelineEntries,
        int waypointCount,
        int trackedLandmarkCells,
        int deathCount,
        long saveCount,
        long lastSaveBytes,
        long lastSaveMillis,
        boolean saveDirty,
        long heapUsedBytes,
        List<String> disabledSubsystems,
        List<String> subsystemErrors
) {
}
