package dev.nexus.evolution.analytics;

import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounded frequency counter — the building block for "what did you actually
 * use" lists (blocks placed, weapons, damage sources, mobs killed).
 *
 * <h3>Bounding</h3>
 * A character that touches thousands of distinct keys over a long time cannot
 * be allowed to grow this without limit. Once {@code maxKeys} distinct entries
 * exist, every new key is folded into the synthetic {@link #OVERFLOW_KEY}
 * bucket instead of being dropped. Consequences we actually want:
 * <ul>
 *   <li>totals stay correct ({@link #total()} never loses a count),</li>
 *   <li>memory is O(maxKeys) regardless of how long the save lives,</li>
 *   <li>top-N stays a faithful "top" — the long tail is summarised, not lied about.</li>
 * </ul>
 */
public final class CounterMap {

    /** Reserved key that absorbs counts once the bucket is full. */
    public static final String OVERFLOW_KEY = "nexus:other";

    private final int maxKeys;
    private final Map<String, Long> counts = new LinkedHashMap<>();

    public CounterMap(int maxKeys) {
        // At least 1. With maxKeys 1 the reserved slot leaves no room for real keys, so every
        // count goes to the overflow bucket.
        this.maxKeys = Math.max(1, maxKeys);
    }

    public void add(String key, long amount) {
        // Null or blank keys and non-positive amounts are ignored, so counts only ever grow.
        if (key == null || key.isBlank() || amount <= 0) return;
        // A key already present keeps counting even after the map is full.
        if (counts.containsKey(key) || hasRoomFor(key)) {
            counts.merge(key, amount, Long::sum);
        } else {
            counts.merge(OVERFLOW_KEY, amount, Long::sum);
        }
    }

    /** A real key needs room now, or reserve headroom for the overflow bucket. */
    private boolean hasRoomFor(String key) {
        // One slot is held back for the overflow bucket until it exists. With maxKeys 3, two real
        // keys fit and the third distinct key goes to OVERFLOW_KEY, capping the map at 3.
        int reserved = (counts.containsKey(OVERFLOW_KEY) || OVERFLOW_KEY.equals(key)) ? 0 : 1;
        return counts.size() < maxKeys - reserved;
    }

    public void clear() {
        counts.clear();
    }

    public long get(String key) {
        return counts.getOrDefault(key, 0L);
    }

    public long total() {
        long sum = 0;
        for (long v : counts.values()) sum += v;
        return sum;
    }

    public int distinctKeys() {
        return counts.size();
    }

    public Map<String, Long> asMap() {
        // An immutable copy with no iteration order, unlike the insertion-ordered map.
        return Map.copyOf(counts);
    }

    /** Highest-count entries first, at most {@code limit} of them. */
    public List<Map.Entry<String, Long>> top(int limit) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(counts.entrySet());
        // Ties are broken by key ascending, so topKey is the same on every run. OVERFLOW_KEY can
        // itself come out on top.
        list.sort(Map.Entry.<String, Long>comparingByValue().reversed()
                .thenComparing(Map.Entry.comparingByKey()));
        // limit must not be negative, or subList throws. The view is backed by a fresh local list.
        return list.subList(0, Math.min(limit, list.size()));
    }

    /** The single most-used key, or null when empty. */
    public String topKey() {
        List<Map.Entry<String, Long>> tops = top(1);
        return tops.isEmpty() ? null : tops.get(0).getKey();
    }

    public Json.Node save() {
        Json.Node node = Json.Node.object();
        counts.forEach(node::put);
        return node;
    }

    public void load(Json.Node node) {
        counts.clear();
        if (node == null || !node.isObject()) return;
        for (String key : node.keys()) {
            long v = node.optLong(key, 0);
            // Zero, negative and missing values are dropped, matching the rule that stored counts
            // are positive.
            if (v > 0) counts.put(key, v);
        }
    }
}
