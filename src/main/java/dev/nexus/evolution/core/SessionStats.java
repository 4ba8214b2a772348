/*
 * Keeps lifetime play-time counters and stores them as the "session" section of the save.
 * startSession counts a session and sets its start time; addPlayTime adds each tick's step. The
 * current session's start time is not saved, so after loading, currentSessionMillis stays 0 until
 * startSession runs. Zero in firstPlayed means "not yet played".
 */
package dev.nexus.evolution.core;

import dev.nexus.evolution.storage.Json;

/** Lifetime play-time counters. Not an analyzer: the engine owns this directly. */
public final class SessionStats implements Persistable {

    public static final String SECTION = "session";

    private long totalPlayMillis;
    private long sessionCount;
    private long firstPlayed;
    private long lastPlayed;

    /** Wall-clock time the current session started, not persisted. */
    private long currentSessionStart;

    public void startSession(long now) {
        // Loading runs first, so this increments the saved count.
        sessionCount++;
        currentSessionStart = now;
        // Set only while still 0, so the first session's start is kept across sessions.
        if (firstPlayed == 0L) {
            firstPlayed = now;
        }
        lastPlayed = now;
    }

    public void addPlayTime(long millis, long now) {
        // Zero or negative steps are ignored and leave lastPlayed unchanged.
        if (millis > 0L) {
            totalPlayMillis += millis;
            lastPlayed = now;
        }
    }

    public long totalPlayMillis() {
        return totalPlayMillis;
    }

    public long currentSessionMillis(long now) {
        // Returns 0 before any session has started, and also when now is earlier than the session
        // start.
        return currentSessionStart == 0L ? 0L : Math.max(0L, now - currentSessionStart);
    }

    public long sessionCount() {
        return sessionCount;
    }

    public long firstPlayed() {
        return firstPlayed;
    }

    public long lastPlayed() {
        return lastPlayed;
    }

    /** One-based day number since {@link #firstPlayed()}. */
    public long dayNumber(long now) {
        if (firstPlayed == 0L) {
            return 1L;
        }
        // Example: 90,000,000 ms after firstPlayed gives 1 + 1 = day 2; a now earlier than
        // firstPlayed still gives day 1.
        return Math.max(1L, (now - firstPlayed) / 86_400_000L + 1L);
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        return Json.Node.object()
                .put("totalPlayMillis", totalPlayMillis)
                .put("sessionCount", sessionCount)
                .put("firstPlayed", firstPlayed)
                .put("lastPlayed", lastPlayed);
    }

    @Override
    public void load(Json.Node section) {
        // A missing or non-object section leaves the current values, which are zero on a fresh
        // core.
        if (section == null || !section.isObject()) {
            return;
        }
        // Each missing key falls back to 0, the same as an unplayed state.
        totalPlayMillis = section.optLong("totalPlayMillis", 0L);
        sessionCount = section.optLong("sessionCount", 0L);
        firstPlayed = section.optLong("firstPlayed", 0L);
        lastPlayed = section.optLong("lastPlayed", 0L);
    }
}
