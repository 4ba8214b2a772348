package dev.nexus.evolution.memory;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.storage.Json;

/**
 * A remembered place on the world map. Immutable.
 *
 * @param id        stable identifier (e.g. {@code wp-7})
 * @param name      optional human label, or null when the waypoint is unnamed
 * @param type      the waypoint's {@link WaypointType category}; null becomes {@code CUSTOM}
 * @param position  where it is
 * @param dimension the dimension it lies in, or null if unknown
 * @param createdAt the time it was marked
 * @param automatic true when it was added automatically rather than set by the player
 */
public record Waypoint(String id, String name, WaypointType type, Position position, String dimension,
                       long createdAt, boolean automatic) {

    public Waypoint {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("waypoint id is required");
        }
        if (position == null) {
            throw new IllegalArgumentException("waypoint position is required");
        }
        // Normalizing here lets save call type.name() without a null check.
        if (type == null) {
            type = WaypointType.CUSTOM;
        }
    }

    /** True when the waypoint carries a non-blank name. */
    public boolean hasName() {
        return name != null && !name.isBlank();
    }

    public Json.Node save() {
        Json.Node node = Json.Node.object()
                .put("id", id)
                .put("type", type.name())
                .put("x", position.x())
                .put("y", position.y())
                .put("z", position.z())
                .put("createdAt", createdAt)
                .put("auto", automatic);
        // Blank names are omitted, so they load back as null.
        if (hasName()) {
            node.put("name", name);
        }
        if (dimension != null) {
            node.put("dim", dimension);
        }
        return node;
    }

    public static Waypoint load(Json.Node node) {
        if (node == null || !node.isObject()) {
            return null;
        }
        String id = node.optString("id", null);
        // Entries without an id are skipped, not rejected. A present but blank id still reaches
        // the constructor and throws IllegalArgumentException.
        if (id == null) {
            return null;
        }
        WaypointType type = WaypointType.CUSTOM;
        String rawType = node.optString("type", null);
        if (rawType != null) {
            // Exact, case-sensitive name match. Unknown names stay CUSTOM instead of failing as
            // valueOf would.
            for (WaypointType candidate : WaypointType.values()) {
                if (candidate.name().equals(rawType)) {
                    type = candidate;
                    break;
                }
            }
        }
        return new Waypoint(
                id,
                node.optString("name", null),
                type,
                new Position(node.optDouble("x", 0d), node.optDouble("y", 0d), node.optDouble("z", 0d)),
                node.optString("dim", null),
                node.optLong("createdAt", 0L),
                node.optBoolean("auto", false));
    }
}
