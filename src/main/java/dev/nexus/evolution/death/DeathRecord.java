/*
 * DeathRecord holds one reconstructed death as an immutable record and converts it to and from a
 * Json.Node tree. save writes the scalar fields, the nested moment list, the path as coordinate
 * objects and the item ids, with position, dimension and cause written only when present. load
 * reverses this: it returns null for a non-object node and drops moments or item entries it cannot
 * read. It fills missing scalars with defaults, such as UNKNOWN_HEALTH for health.
 */
package dev.nexus.evolution.death;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * A reconstructed death: a condensed timeline of what happened in the
 * minute before the player died, the inventory items they had (if known),
 * and the path they walked.
 *
 * <p>This is a value type with no behaviour beyond persistence — assembling
 * it from observed events is the {@link DeathTracker}'s job.
 */
public record DeathRecord(
        long timestamp,
        Position position,
        String dimension,
        String cause,
        double healthBefore,
        List<Moment> moments,
        List<Position> path,
        List<String> items,
        boolean itemsKnown) {

    /** Health unknown sentinel — see {@link #hasHealthBefore()}. */
    public static final double UNKNOWN_HEALTH = -1.0;

    /**
     * Null lists become empty, and List.copyOf makes unmodifiable copies. A null element in any
     * list throws NullPointerException.
     */
    public DeathRecord {
        moments = List.copyOf(moments == null ? List.of() : moments);
        path = List.copyOf(path == null ? List.of() : path);
        items = List.copyOf(items == null ? List.of() : items);
    }

    /** One notable moment in the lead-up to death. */
    public record Moment(long offsetMillis, EventType type, String subject, double amount) {

        /**
         * A null subject is written as an empty string. load turns an empty string back into null,
         * so a subject that really was empty also loads as null.
         */
        public Json.Node save() {
            return Json.Node.object()
                    .put("o", offsetMillis)
                    .put("t", type.name())
                    .put("s", subject == null ? "" : subject)
                    .put("a", amount);
        }

        public static Moment load(Json.Node node) {
            if (node == null || !node.isObject()) {
                return null;
            }
            String typeName = node.optString("t", null);
            if (typeName == null) {
                return null;
            }
            // A scan over values() rather than valueOf means an unknown type name makes load
            // return null instead of throwing IllegalArgumentException.
            EventType type = null;
            for (EventType value : EventType.values()) {
                if (value.name().equals(typeName)) {
                    type = value;
                    break;
                }
            }
            if (type == null) {
                return null;
            }
            String subject = node.optString("s", "");
            return new Moment(
                    node.optLong("o", 0L),
                    type,
                    subject.isEmpty() ? null : subject,
                    node.optDouble("a", 0.0));
        }
    }

    public boolean hasCause() {
        return cause != null && !cause.isBlank();
    }

    public boolean hasPosition() {
        return position != null;
    }

    /**
     * Any negative value counts as unknown, not just UNKNOWN_HEALTH. NaN also fails the
     * comparison, while 0.0 counts as a known health.
     */
    public boolean hasHealthBefore() {
        return healthBefore >= 0.0;
    }

    /**
     * A path with one sample reports false; at least two positions are needed.
     */
    public boolean hasPath() {
        return path.size() >= 2;
    }

    public Json.Node save() {
        Json.Node momentList = Json.Node.array();
        for (Moment m : moments) {
            momentList.add(m.save());
        }
        Json.Node pathList = Json.Node.array();
        for (Position p : path) {
            pathList.add(Json.Node.object().put("x", p.x()).put("y", p.y()).put("z", p.z()));
        }
        Json.Node itemList = Json.Node.array();
        items.forEach(itemList::add);
        Json.Node result = Json.Node.object()
                .put("t", timestamp)
                .put("health", healthBefore)
                .put("itemsKnown", itemsKnown)
                .put("moments", momentList)
                .put("path", pathList)
                .put("items", itemList);
        // Position is flattened into top-level x, y and z keys beside the other fields.
        if (position != null) {
            result.put("x", position.x()).put("y", position.y()).put("z", position.z());
        }
        if (dimension != null) {
            result.put("dim", dimension);
        }
        if (cause != null) {
            result.put("cause", cause);
        }
        return result;
    }

    public static DeathRecord load(Json.Node node) {
        if (node == null || !node.isObject()) {
            return null;
        }
        List<Moment> moments = new ArrayList<>();
        for (Json.Node child : node.get("moments").items()) {
            Moment moment = Moment.load(child);
            if (moment != null) {
                moments.add(moment);
            }
        }
        List<Position> path = new ArrayList<>();
        for (Json.Node child : node.get("path").items()) {
            // A missing coordinate in a path point loads as 0.0 rather than dropping the point.
            path.add(new Position(child.optDouble("x", 0.0), child.optDouble("y", 0.0), child.optDouble("z", 0.0)));
        }
        List<String> items = new ArrayList<>();
        for (Json.Node child : node.get("items").items()) {
            // Entries for which asString yields null are skipped rather than stored as null, which
            // the constructor would reject.
            String id = child.asString(null);
            if (id != null) {
                items.add(id);
            }
        }
        Position position = null;
        // Position is restored only when all three coordinates are present; otherwise it stays
        // null and hasPosition reports false.
        if (node.has("x") && node.has("y") && node.has("z")) {
            position = new Position(node.optDouble("x", 0.0), node.optDouble("y", 0.0), node.optDouble("z", 0.0));
        }
        // Missing keys fall back to defaults: timestamp 0, health UNKNOWN_HEALTH, itemsKnown
        // false, and dimension and cause null.
        return new DeathRecord(
                node.optLong("t", 0L),
                position,
                node.optString("dim", null),
                node.optString("cause", null),
                node.optDouble("health", UNKNOWN_HEALTH),
                moments,
                path,
                items,
                node.optBoolean("itemsKnown", false));
    }
}
