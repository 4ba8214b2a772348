package dev.nexus.evolution.fabric.bridge;

import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.fabric.NexusRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/**
 * Reconstructs combat by comparing our own attacks against entity health.
 *
 * <p>When the local player hits an entity, the entity is tracked. When that
 * entity's health drops within a short window of the hit, a DAMAGE_DEALT event
 * is emitted. When it goes to zero or the entity dies, MOB_KILLED is emitted.
 * Damage outside that window is not reported.
 *
 * <p>All state is capture-side only. Only the finished events leave the process.
 */
public final class CombatWatcher {

    /** How long after an attack the player still gets credit for a damage drop. */
    private static final long ATTRIBUTION_WINDOW_MILLIS = 1500L;
    /**
     * Reaching this size clears every entry at once instead of evicting one, so all tracked
     * targets lose their baseline together.
     */
    private static final int MAX_TRACKED = 64;

    /**
     * Keyed by the value of method_5628, with one entry per target. It is shared by every caller
     * of this class.
     */
    private static final Map<Integer, Tracked> tracked = new HashMap<>();

    private CombatWatcher() {}

    private static final class Tracked {
        float health;
        long attackedAt;
        String weapon;
        String typeId;
    }

    public static void onAttack(class_1297 target, String weaponId) {
        if (!(target instanceof class_1309 living)) {
            return;
        }
        if (tracked.size() >= MAX_TRACKED) {
            tracked.clear();
        }
        // Hitting a target that is already tracked reuses its entry, which resets the baseline and
        // restarts the window.
        Tracked entry = tracked.computeIfAbsent(living.method_5628(), id -> new Tracked());
        entry.health = living.method_6032();
        entry.attackedAt = System.currentTimeMillis();
        entry.weapon = weaponId;
        entry.typeId = class_7923.field_41177.method_10221(living.method_5864()).toString();
    }

    /**
     * Call once per game tick. Compares tracked entities with their previous
     * health and emits combat events.
     */
    public static void tick(class_638 world, long now) {
        if (tracked.isEmpty() || world == null) {
            return;
        }
        Iterator<Map.Entry<Integer, Tracked>> it = tracked.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Tracked> e = it.next();
            Tracked t = e.getValue();
            class_1297 entity = world.method_8469(e.getKey());
            if (!(entity instanceof class_1309 living)) {
                // Unloaded or despawned: forget it silently.
                it.remove();
                continue;
            }
            float health = living.method_6032();
            // The baseline moves down even when the drop falls outside the window, so a later drop
            // is measured from the latest value and never summed with earlier ones. Example: with
            // an attack at 1000, a drop at 2400 is reported (1400 <= 1500) and one at 2600 is not.
            if (health < t.health) {
                double dealt = t.health - health;
                t.health = health;
                if (now - t.attackedAt <= ATTRIBUTION_WINDOW_MILLIS) {
                    NexusRuntime.post(NexusRuntime.event(EventType.DAMAGE_DEALT)
                            .subject(t.typeId)
                            .amount(dealt)
                            .meta("weapon", t.weapon == null ? "" : t.weapon)
                            .build());
                }
            }
            // A kill is posted for any target still tracked, whether or not it falls inside the
            // attribution window. A target not hit again within 12000 ms is dropped without an
            // event.
            if (health <= 0.0f || !living.method_5805()) {
                NexusRuntime.post(NexusRuntime.event(EventType.MOB_KILLED)
                        .subject(t.typeId)
                        .build());
                it.remove();
            } else if (now - t.attackedAt > 12000L) {
                // The player moved on. Stop watching instead of growing the map.
                it.remove();
            }
        }
    }

    public static void reset() {
        tracked.clear();
    }

    public static int trackedCount() {
        return tracked.size();
    }
}
