package dev.nexus.evolution.memory;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Durable, inspectable store of remembered {@link Waypoint waypoints}, kept in insertion order.
 *
 * <p>Bounded ({@value #MAX_WAYPOINTS}) so the store can never grow without limit. The store
 * has no internal synchronization.</p>
 */
public final class WorldMemory implements Persistable {

    public static final String SECTION = "world_memory";

    /** Hard cap on stored waypoints, so the file stays small and bounded. */
    private static final int MAX_WAYPOINTS = 512;

    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();
    private long nextId = 1L;

    /**
     * Adds a waypoint and returns it, or {@link Optional#empty()} when the position is missing
     * or the store is full (so a full store never silently overwrites an existing mark).
     */
    public Optional<Waypoint> add(String name, WaypointType type, Position position, String dimension,
                                  long createdAt, boolean automatic) {
        // A full store rejects new marks rather than evicting old ones.
        if (position == null || waypoints.size() >= MAX_WAYPOINTS) {
            return Optional.empty();
        }
        // nextId only grows and is persisted, so ids of removed waypoints are never handed out
        // again.
        String id = "wp-" + nextId++;
        Waypoint waypoint = new Waypoint(id, name, type, position, dimension, createdAt, automatic);
        waypoints.put(id, waypoint);
        return Optional.of(waypoint);
    }

    /** Removes a waypoint by id. Returns true when one was removed. */
    public boolean remove(String id) {
        return waypoints.remove(id) != null;
    }

    /** The waypoint with {@code id}, if any. */
    public Optional<Waypoint> byId(String id) {
        return Optional.ofNullable(waypoints.get(id));
    }

    /** A snapshot of all waypoints in insertion order. */
    public List<Waypoint> all() {
        return List.copyOf(waypoints.values());
    }

    /** The number of stored waypoints. */
    public int size() {
        return waypoints.size();
    }

    /** All waypoints of {@code type}, in insertion order. */
    public List<Waypoint> ofType(WaypointType type) {
        List<Waypoint> out = new ArrayList<>();
        for (Waypoint waypoint : waypoints.values()) {
            if (waypoint.type() == type) {
                out.add(waypoint);
            }
        }
        return out;
    }

    /**
     * The waypoint nearest {@code position} in {@code dimension} (by squared distance), or
     * {@link Optional#empty()} when none exists there. A null {@code dimension} matches
     * waypoints in every dimension.
     */
    public Optional<Waypoint> nearest(Position position, String dimension) {
        if (position == null) {
            return Optional.empty();
        }
        // Stream.min keeps the first of equal candidates, so ties go to the earliest inserted
        // waypoint.
        return waypoints.values().stream()
                .filter(waypoint -> dimension == null || dimension.equals(waypoint.dimension()))
                .min(Comparator.comparingDouble(waypoint ->
                        waypoint.position().squaredDistanceTo(position)));
    }

    /** The nearest waypoint of any of {@code types} in {@code dimension}, or empty. */
    public Optional<Waypoint> nearestOfTypes(Position position, String dimension, WaypointType... types) {
        if (position == null || types == null || types.length == 0) {
            return Optional.empty();
        }
        // List.of rejects null elements, so a null entry in types throws NullPointerException.
        List<WaypointType> wanted = List.of(types);
        return waypoints.values().stream()
                .filter(waypoint -> wanted.contains(waypoint.type()))
                .filter(waypoint -> dimension == null || dimension.equals(waypoint.dimension()))
                .min(Comparator.comparingDouble(waypoint ->
                        waypoint.position().squaredDistanceTo(position)));
    }

    /**
     * True when a waypoint already lies within {@code radius} of {@code position} in
     * {@code dimension}.
     */
    public boolean hasNearby(Position position, String dimension, double radius) {
        // Squared distances avoid a square root. A negative radius squares to the same limit as
        // its absolute value.
        double limitSq = radius * radius;
        return waypoints.values().stream()
                .filter(waypoint -> dimension == null || dimension.equals(waypoint.dimension()))
                .anyMatch(waypoint -> waypoint.position().squaredDistanceTo(position) <= limitSq);
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        Json.Node list = Json.Node.array();
        for (Waypoint waypoint : waypoints.values()) {
            list.add(waypoint.save());
        }
        return Json.Node.object().put("nextId", nextId).put("waypoints", list);
    }

    @Override
    public void load(Json.Node section) {
        waypoints.clear();
        nextId = 1L;
        if (section == null || !section.isObject()) {
            return;
        }
        // Restoring the counter keeps new ids from reusing loaded ones. The clamp keeps ids
        // starting at wp-1 or higher.
        nextId = Math.max(1L, section.optLong("nextId", 1L));
        for (Json.Node node : section.get("waypoints").items()) {
            Waypoint waypoint = Waypoint.load(node);
            if (waypoint != null) {
                // Entries with a repeated id replace the earlier one but keep its original
                // insertion position.
                waypoints.put(waypoint.id(), waypoint);
            }
        }
    }
}
