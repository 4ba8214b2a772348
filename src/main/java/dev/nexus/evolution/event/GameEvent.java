package dev.nexus.evolution.event;

import dev.nexus.evolution.core.Position;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One observed occurrence in the runtime game. An immutable, timestamped
 * value: a type, where and when it happened, an optional subject
 * (item/block/entity id), a numeric amount, and free-form metadata.
 *
 * <p>The {@code meta} map is an enrichment channel for extra details that
 * have no dedicated field.
 */
public record GameEvent(
        EventType type,
        long timestamp,
        Position position,
        /** Dimension / world identifier, e.g. {@code minecraft:overworld}. May be null. */
        String dimension,
        /** Item, block, entity, or other subject id. May be null. */
        String subject,
        /** Numeric amount (count, damage, xp, distance). The builder defaults it to 1. */
        double amount,
        /** Free-form enrichment metadata. Never null. */
        Map<String, String> meta) {

    public GameEvent {
        if (type == null) {
            throw new IllegalArgumentException("event type is required");
        }
        // Copies into an insertion-ordered unmodifiable map, so later changes to the caller's map,
        // including the builder's, do not leak in. Null becomes an empty map.
        meta = meta == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(meta));
    }

    public boolean hasPosition() {
        return position != null;
    }

    public boolean hasSubject() {
        // A blank subject counts as absent.
        return subject != null && !subject.isBlank();
    }

    public String meta(String key, String fallback) {
        return meta.getOrDefault(key, fallback);
    }

    /**
     * A null type is not rejected here; build() throws IllegalArgumentException.
     */
    public static Builder of(EventType type, long timestamp) {
        return new Builder(type, timestamp);
    }

    /** Builder for the common case of building an event field by field. */
    public static final class Builder {
        private final EventType type;
        private final long timestamp;
        private Position position;
        private String dimension;
        private String subject;
        /**
         * Defaults to 1 so count-style events need no amount call.
         */
        private double amount = 1.0;
        private final Map<String, String> meta = new LinkedHashMap<>();

        private Builder(EventType type, long timestamp) {
            this.type = type;
            this.timestamp = timestamp;
        }

        public Builder at(Position position) {
            this.position = position;
            return this;
        }

        public Builder in(String dimension) {
            this.dimension = dimension;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder meta(String key, String value) {
            // A null key or value is silently ignored; a repeated key overwrites the earlier
            // value.
            if (key != null && value != null) {
                meta.put(key, value);
            }
            return this;
        }

        public GameEvent build() {
            // The constructor copies meta, so events built earlier are unaffected if this builder
            // is reused.
            return new GameEvent(type, timestamp, position, dimension, subject, amount, meta);
        }
    }
}
