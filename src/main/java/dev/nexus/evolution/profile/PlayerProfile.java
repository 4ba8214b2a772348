package dev.nexus.evolution.profile;

import java.util.EnumMap;
import java.util.Map;

/**
 * An immutable evolution snapshot. {@code mastery} is a 0–100 concave mapping
 * of each archetype's decayed score; {@code share} is that archetype's
 * percentage of total activity.
 */
public record PlayerProfile(
        Map<Archetype, Double> mastery,
        Map<Archetype, Double> share,
        Map<Archetype, Double> raw,
        Archetype dominant,
        long timestamp) {

    /**
     * Map.copyOf makes immutable copies and throws on a null map, key or value, so every map
     * passed in must be non-null.
     */
    public PlayerProfile {
        mastery = Map.copyOf(mastery);
        share = Map.copyOf(share);
        raw = Map.copyOf(raw);
    }

    public double mastery(Archetype archetype) {
        return mastery.getOrDefault(archetype, 0D);
    }

    public double share(Archetype archetype) {
        return share.getOrDefault(archetype, 0D);
    }

    /**
     * Dominant is null only when no archetype had a positive score, as in empty().
     */
    public boolean hasData() {
        return dominant != null;
    }

    public static PlayerProfile empty(long timestamp) {
        Map<Archetype, Double> zero = new EnumMap<>(Archetype.class);
        for (Archetype a : Archetype.values()) {
            zero.put(a, 0D);
        }
        // Sharing one map across three fields is harmless because the constructor copies each.
        return new PlayerProfile(zero, zero, zero, null, timestamp);
    }
}
