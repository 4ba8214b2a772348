package dev.nexus.evolution.memory;

import dev.nexus.evolution.core.Position;

/**
 * A place the {@link LandmarkDetector} believes matters: the center of its cell, the
 * dimension, the type inferred from activity there, and the dwell time accumulated.
 */
public record LandmarkSuggestion(Position center, String dimension, WaypointType inferredType, long dwellMillis) {
}
