/*
 * Turns game events into seven decaying activity scores, one per archetype, and reads them back as
 * a profile. onEvent looks up the event type's archetype weights, scales each by the capped event
 * amount and passes the result to contribute, which updates the matching DecayingScore. profile
 * reads decayed values at a given instant without changing stored state. save and load keep each
 * score under its enum name, so renaming an archetype loses its saved data.
 */
package dev.nexus.evolution.profile;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Clock;
import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.EnumMap;
import java.util.Map;

/**
 * Maintains seven independent decaying archetype scores and folds rewards into
 * them. It also produces an immutable {@link PlayerProfile} snapshot on demand.
 */
public final class EvolutionEngine implements EventListener, Persistable {

    public static final String SECTION = "evolution";

    private final NexusConfig config;
    private final WeightTable weights;
    private final Clock clock;
    /**
     * Filled for every archetype in the constructor and again on each load, so profile and save
     * can call get without null checks.
     */
    private final Map<Archetype, DecayingScore> scores = new EnumMap<>(Archetype.class);

    public EvolutionEngine(NexusConfig config, WeightTable weights, Clock clock) {
        this.config = config;
        this.weights = weights;
        this.clock = clock;
        long now = clock.millis();
        for (Archetype archetype : Archetype.values()) {
            scores.put(archetype, new DecayingScore(halfLifeMillis(), now));
        }
    }

    private long halfLifeMillis() {
        // Converts configured hours to milliseconds, e.g. 24 hours gives 86,400,000; it is read on
        // every call, so a config change applies at the next contribution or load.
        return (long) (config.archetypeHalfLifeHours * 3_600_000D);
    }

    @Override
    public void onEvent(GameEvent event) {
        Map<Archetype, Double> contributions = weights.weightsFor(event.type());
        if (contributions.isEmpty()) {
            return;
        }
        // Non-positive or NaN amounts count as 1 and large ones are capped at 64, so one event
        // adds at most 64 times its weight.
        double magnitude = WeightTable.magnitude(event.amount());
        for (Map.Entry<Archetype, Double> entry : contributions.entrySet()) {
            contribute(entry.getKey(), entry.getValue() * magnitude, event.timestamp());
        }
    }

    /** Directly adds contribution to an archetype. */
    public void contribute(Archetype archetype, double amount, long now) {
        DecayingScore score = scores.get(archetype);
        if (score != null) {
            // Decays the stored value to now under the old half-life before switching, so time
            // already elapsed is not re-weighted by a changed setting.
            score.setHalfLife(halfLifeMillis(), now);
            score.add(amount, now);
        }
    }

    public PlayerProfile profile(long now) {
        Map<Archetype, Double> raw = new EnumMap<>(Archetype.class);
        Map<Archetype, Double> mastery = new EnumMap<>(Archetype.class);
        Map<Archetype, Double> share = new EnumMap<>(Archetype.class);
        double total = 0D;
        for (Archetype archetype : Archetype.values()) {
            double value = scores.get(archetype).valueAt(now);
            raw.put(archetype, value);
            total += value;
        }
        Archetype dominant = null;
        double best = 0D;
        // An archetype reaches 50 mastery when its decayed score equals c; with c=100 a score of
        // 300 gives 100*300/400 = 75.
        double c = Math.max(1.0, config.archetypeSaturation);
        for (Archetype archetype : Archetype.values()) {
            double value = raw.get(archetype);
            double masteryValue = 100.0 * value / (value + c);
            mastery.put(archetype, masteryValue);
            share.put(archetype, total <= 0 ? 0D : 100.0 * value / total);
            // Strict comparison: ties keep the earlier enum constant, and when every score is zero
            // dominant stays null, so the profile reports no data.
            if (value > best) {
                best = value;
                dominant = archetype;
            }
        }
        return new PlayerProfile(mastery, share, raw, dominant, now);
    }

    public Map<Archetype, Double> lifetimeTotals() {
        Map<Archetype, Double> totals = new EnumMap<>(Archetype.class);
        for (Archetype archetype : Archetype.values()) {
            totals.put(archetype, scores.get(archetype).lifetimeTotal());
        }
        return totals;
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        Json.Node root = Json.Node.object();
        for (Archetype archetype : Archetype.values()) {
            root.put(archetype.name(), scores.get(archetype).save());
        }
        return root;
    }

    @Override
    public void load(Json.Node section) {
        loadAt(section, clock.millis());
    }

    /** Loads with an explicit time reference. */
    public void loadAt(Json.Node section, long now) {
        for (Archetype archetype : Archetype.values()) {
            // A null section or a missing key yields a fresh zero score at now, so every archetype
            // is replaced.
            Json.Node node = section == null ? null : section.get(archetype.name());
            scores.put(archetype, DecayingScore.load(node, halfLifeMillis(), now));
        }
    }
}
