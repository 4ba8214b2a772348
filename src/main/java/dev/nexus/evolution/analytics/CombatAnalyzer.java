/*
 * Feeds game events into lifetime totals, bounded per-key counters and one live combat session at
 * a time. The live session's fields are reset only when open starts a new session. The session
 * closes through close, which runs on an idle timeout seen by open or tick, on a death while a
 * session is active, or on SESSION_END. Each close appends a CombatSession summary to a deque that
 * is trimmed from the oldest end. save and load carry the lifetime totals, counters and closed
 * sessions but not the open session, so a load always leaves no session active.
 */
package dev.nexus.evolution.analytics;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Combat analytics: cumulative totals plus discrete {@link CombatSession}s.
 *
 * <h3>What counts as a session</h3>
 * A session opens on the first combat event and closes after
 * {@link #COMBAT_TIMEOUT_MILLIS} of no further hits, or immediately on death
 * (a fight that killed you is over, whatever the timer says). The timeout is
 * checked both lazily on event and proactively in {@link #tick}, so a player
 * who silently walks away still gets their session summarised.
 *
 * <h3>Memory</h3>
 * Weapon/source/mob counters are bounded {@link CounterMap}s. Closed sessions
 * are kept to the last {@link #MAX_STORED_SESSIONS}; the lifetime totals are
 * kept separately and never drop data.
 */
public final class CombatAnalyzer implements EventListener, Persistable {

    public static final String SECTION = "combat";

    /** Idle time after the last hit that closes a session. */
    public static final long COMBAT_TIMEOUT_MILLIS = 8_000L;

    /** Closed sessions retained; older ones are dropped. */
    private static final int MAX_STORED_SESSIONS = 20;

    /**
     * Capacities are distinct keys per counter; once a counter is full, further new keys are
     * counted under CounterMap's overflow key.
     */
    private final CounterMap weaponUsage = new CounterMap(128);
    private final CounterMap damageSources = new CounterMap(128);
    private final CounterMap mobKills = new CounterMap(256);
    private final Deque<CombatSession> sessions = new ArrayDeque<>();

    // Lifetime.
    private double lifetimeDealt;
    private double lifetimeTaken;
    private long lifetimeKills;
    private long deathsInCombat;

    // Open session.
    private boolean active;
    /**
     * last is the timestamp of the most recent combat event; the idle timeout is measured from it,
     * and a timed-out session ends at last rather than at the moment the timeout was noticed.
     */
    private long start, last;
    private double dealt, taken;
    private int hits, kills;
    private final CounterMap sessionWeapons = new CounterMap(32);
    private final CounterMap sessionSources = new CounterMap(32);

    @Override
    public void onEvent(GameEvent event) {
        switch (event.type()) {
            case DAMAGE_DEALT -> {
                open(event.timestamp());
                // Negative amounts are clamped to zero, so the session and lifetime damage totals
                // never decrease.
                double amount = Math.max(0.0, event.amount());
                dealt += amount;
                lifetimeDealt += amount;
                hits++;
                // The weapon name is read from the event's "weapon" meta with the subject as the
                // fallback; a null result is not counted at all.
                String weapon = event.meta("weapon", event.subject());
                if (weapon != null) {
                    weaponUsage.add(weapon, 1);
                    sessionWeapons.add(weapon, 1);
                }
            }
            case DAMAGE_TAKEN -> {
                open(event.timestamp());
                double amount = Math.max(0.0, event.amount());
                taken += amount;
                lifetimeTaken += amount;
                String source = event.meta("source", event.subject());
                if (source != null) {
                    damageSources.add(source, 1);
                    sessionSources.add(source, 1);
                }
            }
            case MOB_KILLED -> {
                open(event.timestamp());
                // A kill with no damage event before it still opens a session, so kill-only
                // sessions can close with zero hits.
                kills++;
                lifetimeKills++;
                mobKills.add(event.subject(), 1);
            }
            case PLAYER_DEATH -> {
                // A death outside an open session is not counted in deathsInCombat and opens no
                // session.
                if (active) {
                    deathsInCombat++;
                    close(event.timestamp(), true);
                }
            }
            // A no-op when no session is open, because close returns early.
            case SESSION_END -> close(event.timestamp(), false);
            default -> { /* not interested */ }
        }
    }

    /* ---------------------------------------------------------------------
     * Session management
     * ------------------------------------------------------------------- */

    private void open(long now) {
        // Example: last = 10000 and now = 18001 give a gap of 8001 > 8000, so the old session
        // closes with end 10000 and a new one starts at 18001. A gap of exactly 8000 keeps the
        // session open.
        if (active && (now - last) > COMBAT_TIMEOUT_MILLIS) {
            close(last, false);
        }
        // Reached either on a first event or right after a timeout close, so per-session totals
        // and counters start from zero.
        if (!active) {
            active = true;
            start = now;
            dealt = taken = 0;
            hits = kills = 0;
            sessionWeapons.clear();
            sessionSources.clear();
        }
        last = now;
    }

    /** Close the session once it has idled out. */
    public void tick(long now) {
        // Uses the same rule as open; it is needed because open only runs when a combat event
        // arrives.
        if (active && (now - last) > COMBAT_TIMEOUT_MILLIS) {
            close(last, false);
        }
    }

    private void close(long asOf, boolean death) {
        if (!active) return;
        active = false;
        // The end is clamped to at least start, and topKey yields null when the session recorded
        // no weapon or source.
        sessions.addLast(new CombatSession(start, Math.max(asOf, start),
                dealt, taken, hits, kills,
                sessionWeapons.topKey(), sessionSources.topKey(), death));
        while (sessions.size() > MAX_STORED_SESSIONS) sessions.removeFirst();
    }

    /* ---------------------------------------------------------------------
     * Queries
     * ------------------------------------------------------------------- */

    public boolean inCombat() {
        return active;
    }

    /**
     * Null until at least one session has closed.
     */
    public CombatSession lastSession() {
        return sessions.peekLast();
    }

    public List<CombatSession> recentSessions() {
        return List.copyOf(sessions);
    }

    public double lifetimeDamageDealt() {
        return lifetimeDealt;
    }

    public double lifetimeDamageTaken() {
        return lifetimeTaken;
    }

    public long lifetimeKills() {
        return lifetimeKills;
    }

    public long deathsInCombat() {
        return deathsInCombat;
    }

    public String favouriteWeapon() {
        return weaponUsage.topKey();
    }

    public String topDamageSource() {
        return damageSources.topKey();
    }

    public Map<String, Long> mobKillBreakdown() {
        return mobKills.asMap();
    }

    /* ---------------------------------------------------------------------
     * Persistable
     * ------------------------------------------------------------------- */

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        Json.Node sessionArr = Json.Node.array();
        for (CombatSession s : sessions) sessionArr.add(s.save());
        return Json.Node.object()
                .put("dealt", lifetimeDealt)
                .put("taken", lifetimeTaken)
                .put("kills", lifetimeKills)
                .put("deathsInCombat", deathsInCombat)
                .put("weapons", weaponUsage.save())
                .put("sources", damageSources.save())
                .put("mobs", mobKills.save())
                .put("sessions", sessionArr);
    }

    @Override
    public void load(Json.Node section) {
        sessions.clear();
        // Cleared before the null check, so even a missing or non-object section leaves no session
        // open.
        active = false;
        if (section == null || !section.isObject()) return;
        lifetimeDealt = section.optDouble("dealt", 0);
        lifetimeTaken = section.optDouble("taken", 0);
        lifetimeKills = section.optLong("kills", 0);
        deathsInCombat = section.optLong("deathsInCombat", 0);
        weaponUsage.load(section.get("weapons"));
        damageSources.load(section.get("sources"));
        mobKills.load(section.get("mobs"));
        // Entries are added in stored order; entries that CombatSession.load rejects are skipped.
        for (Json.Node node : section.get("sessions").items()) {
            CombatSession s = CombatSession.load(node);
            if (s != null) sessions.addLast(s);
        }
    }
}
