/*
 * Turns block, ore, tool-break and session-end events into mining totals plus a best
 * blocks-per-hour rate. Each mined-block event updates the counters and feeds trackSession, which
 * groups events into sessions split at gaps of more than two minutes. closeSession turns a
 * finished session into a rate and keeps the highest rate seen. Underground time arrives
 * separately through addUndergroundTime. save and load persist the totals and the best rate, but
 * not the session that is currently open.
 */
package dev.nexus.evolution.analytics;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.Map;

/** Mining statistics driven by block-break events. */
public final class MiningAnalyzer implements EventListener, Persistable {

    /** Section key under which this analyzer persists itself. */
    public static final String SECTION = "mining";

    /** Activity gap that terminates a mining session for rate purposes. */
    public static final long SESSION_GAP_MILLIS = 2 * 60_000L;

    /**
     * A session must last at least one minute and hold at least 100 blocks to yield a rate. This
     * also keeps the divisor in closeSession nonzero.
     */
    private static final long MIN_SESSION_MILLIS = 60_000L;
    private static final long MIN_SESSION_BLOCKS = 100L;

    private final CounterMap blocks = new CounterMap(512);
    private final CounterMap ores = new CounterMap(128);

    private long blocksMined;
    private long undergroundMillis;
    private long toolsBroken;

    /**
     * A sessionStart of zero means no session is open.
     */
    private long sessionStart;
    private long sessionLastActivity;
    private long sessionBlocks;
    private double bestBlocksPerHour;

    @Override
    public void onEvent(GameEvent event) {
        switch (event.type()) {
            case BLOCK_MINED, ORE_MINED -> {
                // Amounts are rounded and never below one, so 0 and 0.3 both count as 1, and 2.6
                // counts as 3.
                long amount = Math.max(1L, Math.round(event.amount()));
                blocksMined += amount;
                blocks.add(event.subject(), amount);
                if (event.type() == EventType.ORE_MINED) {
                    ores.add(event.subject(), amount);
                }
                trackSession(event.timestamp(), amount);
            }
            case TOOL_BROKEN -> toolsBroken++;
            case SESSION_END -> closeSession(event.timestamp());
            default -> {
                // Underground / cave time is fed via addUndergroundTime(long).
            }
        }
    }

    private void trackSession(long timestamp, long amount) {
        // The old session closes at its last activity, not at the new timestamp, so the idle gap
        // is not counted in its duration.
        if (sessionStart == 0L || timestamp - sessionLastActivity > SESSION_GAP_MILLIS) {
            closeSession(sessionLastActivity);
            sessionStart = timestamp;
            sessionBlocks = 0L;
        }
        sessionLastActivity = timestamp;
        sessionBlocks += amount;
    }

    private void closeSession(long endTimestamp) {
        if (sessionStart == 0L) {
            return;
        }
        long duration = endTimestamp - sessionStart;
        if (duration >= MIN_SESSION_MILLIS && sessionBlocks >= MIN_SESSION_BLOCKS) {
            // Example: 300 blocks over ten minutes gives 300 × 3,600,000 / 600,000 = 1,800 blocks
            // per hour.
            double perHour = sessionBlocks * 3_600_000.0 / duration;
            bestBlocksPerHour = Math.max(bestBlocksPerHour, perHour);
        }
        sessionStart = 0L;
        sessionBlocks = 0L;
    }

    /** Adds underground time; non-positive values are ignored. */
    public void addUndergroundTime(long millis) {
        if (millis > 0L) {
            this.undergroundMillis += millis;
        }
    }

    public long blocksMined() {
        return blocksMined;
    }

    public long undergroundMillis() {
        return undergroundMillis;
    }

    public long toolsBroken() {
        return toolsBroken;
    }

    public long oreCount(String oreId) {
        return ores.get(oreId);
    }

    public Map<String, Long> oreBreakdown() {
        return ores.asMap();
    }

    public CounterMap blockBreakdown() {
        // Returns the internal counter itself, so a caller's changes to it change this analyzer's
        // block counts and what save writes.
        return blocks;
    }

    /**
     * Best observed blocks-per-hour across qualifying mining sessions, or
     * {@code -1} when no session qualified yet.
     */
    public double bestBlocksPerHourEstimate() {
        // A best rate of zero or below is reported as -1.
        return bestBlocksPerHour <= 0.0 ? -1.0 : bestBlocksPerHour;
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        return Json.Node.object()
            .put("blocksMined", blocksMined)
            .put("undergroundMillis", undergroundMillis)
            .put("toolsBroken", toolsBroken)
            .put("bestBlocksPerHour", bestBlocksPerHour)
            .put("blocks", blocks.save())
            .put("ores", ores.save());
    }

    @Override
    public void load(Json.Node section) {
        if (section == null || !section.isObject()) {
            return;
        }
        // Open-session fields are left untouched, since they are not part of the saved section.
        this.blocksMined = section.optLong("blocksMined", 0L);
        this.undergroundMillis = section.optLong("undergroundMillis", 0L);
        this.toolsBroken = section.optLong("toolsBroken", 0L);
        this.bestBlocksPerHour = section.optDouble("bestBlocksPerHour", 0.0);
        this.blocks.load(section.get("blocks"));
        this.ores.load(section.get("ores"));
    }
}
