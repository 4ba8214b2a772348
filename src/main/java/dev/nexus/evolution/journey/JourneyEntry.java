/*
 * Saves a journey entry as a compact JSON object and loads it back, using the short keys "t", "c",
 * "k", "p", "d", "a", "x"/"y"/"z" and "dim". save and load must agree on these keys. Loading falls
 * back to defaults for missing fields instead of failing.
 */
package dev.nexus.evolution.journey;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.storage.Json;

/** A single readable milestone in the player's journey. Immutable. */
public record JourneyEntry(
        long timestamp,
        JourneyCategory category,
        Message title,
        Position position,
        String dimension,
        String dedupKey,
        int priority) {

    public boolean hasPosition() {
        return position != null;
    }

    /**
     * Title arguments, position and dimension are written only when present, so load has to check
     * for each one rather than assume it is there.
     */
    public Json.Node save() {
        Json.Node node = Json.Node.object()
                .put("t", timestamp).put("c", category.name())
                .put("k", title.key()).put("p", priority).put("d", dedupKey);
        if (!title.args().isEmpty()) {
            Json.Node args = Json.Node.array();
            title.args().forEach(args::add);
            node.put("a", args);
        }
        if (position != null) {
            node.put("x", position.x()).put("y", position.y()).put("z", position.z());
        }
        if (dimension != null) {
            node.put("dim", dimension);
        }
        return node;
    }

    /**
     * Returns null for a non-object node or one without a title key "k", and callers skip such
     * entries.
     */
    public static JourneyEntry load(Json.Node node) {
        if (node == null || !node.isObject()) {
            return null;
        }
        String key = node.optString("k", null);
        if (key == null) {
            return null;
        }
        // A missing or unknown category name falls back to MILESTONE, so "c":"FISHING" loads as a
        // MILESTONE entry.
        JourneyCategory category = JourneyCategory.MILESTONE;
        String categoryName = node.optString("c", null);
        if (categoryName != null) {
            for (JourneyCategory candidate : JourneyCategory.values()) {
                if (candidate.name().equals(categoryName)) {
                    category = candidate;
                    break;
                }
            }
        }
        java.util.List<String> args = new java.util.ArrayList<>();
        for (Json.Node arg : node.get("a").items()) {
            args.add(arg.asString(""));
        }
        Position position = null;
        // The position is restored only when all three coordinates exist; a partial set leaves the
        // entry without a position.
        if (node.has("x") && node.has("y") && node.has("z")) {
            position = new Position(node.optDouble("x", 0), node.optDouble("y", 0), node.optDouble("z", 0));
        }
        // A missing dedup key defaults to the title key, and a missing priority defaults to the
        // category's base priority, so a DEATH entry saved without "p" loads with 90.
        return new JourneyEntry(node.optLong("t", 0), category, new Message(key, args), position,
                node.optString("dim", null), node.optString("d", key),
                node.optInt("p", category.basePriority()));
    }
}
