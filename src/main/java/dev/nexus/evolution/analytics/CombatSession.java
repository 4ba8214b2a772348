package dev.nexus.evolution.analytics;

import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * One fight (or skirmish): a recent burst of combat events that ended either by
 * idling out or by the player dying. Persisted in summary form so recent combat
 * can be reasoned about without re-deriving it every tick.
 *
 * <p>Only the aggregate numbers are stored, never the per-hit list.</p>
 */
public record CombatSession(long start,
                            long end,
                            double damageDealt,
                            double damageTaken,
                            int hits,
                            int kills,
                            /* nullable */ String primaryWeapon,
                            /* nullable */ String topDamageSource,
                            boolean endedInDeath) {

    public long durationMillis() {
        return Math.max(0, end - start);
    }

    /**
     * For example, 31500 ms gives 31.5 s.
     */
    public double durationSeconds() {
        return durationMillis() / 1000.0;
    }

    public boolean hasWeapon() {
        // A blank weapon name counts as no weapon.
        return primaryWeapon != null && !primaryWeapon.isBlank();
    }

    /**
     * Coarse combat hints derived on demand. Returning at most one from each
     * heuristic keeps the feed helpful instead of noisy.
     */
    public List<Message> hints() {
        List<Message> out = new ArrayList<>();
        // Died in the fight.
        if (endedInDeath) {
            out.add(Message.of("nexus.combat.hint.fatal"));
        }
        // Took more than you gave → wrong engagement style.
        if (damageTaken > damageDealt && damageTaken > 0) {
            out.add(Message.of("nexus.combat.hint.reposition"));
        }
        // Long fight with no kills → likely a slow boss / wrong weapon.
        if (durationSeconds() > 30 && kills == 0) {
            out.add(Message.of("nexus.combat.hint.long_fight"));
        }
        // Dealt damage and walked away untouched.
        if (damageTaken == 0 && damageDealt > 0) {
            out.add(Message.of("nexus.combat.hint.clean"));
        }
        return out;
    }

    public Json.Node save() {
        return Json.Node.object()
                .put("start", start)
                .put("end", end)
                .put("dealt", damageDealt)
                .put("taken", damageTaken)
                .put("hits", hits)
                .put("kills", kills)
                .put("weapon", primaryWeapon == null ? "" : primaryWeapon)
                .put("source", topDamageSource == null ? "" : topDamageSource)
                .put("death", endedInDeath);
    }

    public static CombatSession load(Json.Node node) {
        if (node == null || !node.isObject()) return null;
        String weapon = node.optString("weapon", "");
        String source = node.optString("source", "");
        return new CombatSession(
                node.optLong("start", 0), node.optLong("end", 0),
                node.optDouble("dealt", 0), node.optDouble("taken", 0),
                node.optInt("hits", 0), node.optInt("kills", 0),
                weapon.isEmpty() ? null : weapon,
                source.isEmpty() ? null : source,
                node.optBoolean("death", false));
    }
}
