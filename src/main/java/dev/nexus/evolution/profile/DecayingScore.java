package dev.nexus.evolution.profile;

import dev.nexus.evolution.storage.Json;

/**
 * An exponentially decaying activity score.
 *
 * <p>The stored {@code value} is always expressed at {@code lastUpdate}; the
 * decayed value at any later instant is computed lazily as
 * {@code value * 0.5^(elapsed / halfLife)}.
 */
public final class DecayingScore {

    private double value;
    private long lastUpdate;
    private long halfLifeMillis;
    private double lifetimeTotal;

    public DecayingScore(long halfLifeMillis, long now) {
        // The half-life is clamped to at least 1 ms so decayFactor never divides by zero.
        this.halfLifeMillis = Math.max(1L, halfLifeMillis);
        this.lastUpdate = now;
    }

    public void setHalfLife(long halfLifeMillis, long now) {
        // The elapsed span decays at the old half-life before the new one takes effect, so past
        // time is not re-priced.
        decayTo(now);
        this.halfLifeMillis = Math.max(1L, halfLifeMillis);
    }

    /** Adds {@code amount} contribution at time {@code now}. */
    public void add(double amount, long now) {
        // Zero, negative and NaN amounts are ignored entirely; they neither add to the value nor
        // advance lastUpdate.
        if (amount <= 0 || Double.isNaN(amount)) {
            return;
        }
        decayTo(now);
        value += amount;
        lifetimeTotal += amount;
    }

    /** The decayed value as observed at {@code now} (not persisted). */
    public double valueAt(long now) {
        // This is read-only, so repeated reads never compound the decay.
        return value * decayFactor(now - lastUpdate);
    }

    public double lifetimeTotal() {
        return lifetimeTotal;
    }

    public long lastUpdate() {
        return lastUpdate;
    }

    public long halfLifeMillis() {
        return halfLifeMillis;
    }

    private void decayTo(long now) {
        // An earlier or equal now leaves both value and lastUpdate unchanged.
        if (now <= lastUpdate) {
            // Never move backwards; clamp to keep monotonic time.
            lastUpdate = Math.max(lastUpdate, now);
            return;
        }
        value *= decayFactor(now - lastUpdate);
        lastUpdate = now;
    }

    private double decayFactor(long elapsedMillis) {
        if (elapsedMillis <= 0) {
            return 1.0;
        }
        // One elapsed half-life gives 0.5 and two give 0.25; a 12 h half-life after 6 h gives
        // about 0.707.
        return Math.pow(0.5, (double) elapsedMillis / halfLifeMillis);
    }

    public Json.Node save() {
        return Json.Node.object()
                .put("value", value)
                .put("lastUpdate", lastUpdate)
                .put("halfLife", halfLifeMillis)
                .put("lifetime", lifetimeTotal);
    }

    public static DecayingScore load(Json.Node node, long halfLifeMillis, long now) {
        DecayingScore score = new DecayingScore(halfLifeMillis, now);
        if (node == null || !node.isObject()) {
            return score;
        }
        score.value = Math.max(0, node.optDouble("value", 0));
        // Keep the persisted timestamp so downtime decays the score;
        // cap future timestamps to "now".
        score.lastUpdate = node.optLong("lastUpdate", now);
        // A missing lifetime entry falls back to the loaded value.
        score.lifetimeTotal = Math.max(0, node.optDouble("lifetime", score.value));
        // Adopt the current configured half-life going forward.
        score.halfLifeMillis = Math.max(1L, halfLifeMillis);
        if (score.lastUpdate > now) {
            score.lastUpdate = now;
        }
        return score;
    }
}
