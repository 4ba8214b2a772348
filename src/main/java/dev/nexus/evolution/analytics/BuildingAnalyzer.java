package dev.nexus.evolution.analytics;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Building analytics: a palette breakdown plus session bounding boxes with
 * symmetry scoring.
 *
 * <h3>Sessions</h3>
 * Placed-block events stream in constantly; rather than one giant blob we cut
 * contiguous bursts into {@link BuildSession}s separated by
 * {@link #SESSION_GAP_MILLIS} of quiet. Each session keeps only a bounding box
 * and a palette counter plus a <b>bounded</b> set of packed positions for the
 * symmetry score.
 *
 * <h3>Bounded memory</h3>
 * The position set is capped at {@link #MAX_TRACKED_POSITIONS}. A player
 * building a large structure in one sitting can blow past that; we simply stop
 * collecting positions for symmetry (the bounding box keeps growing — it's
 * O(1)) and mark the session's score unavailable. Players never see an error,
 * just "not enough data" for that one build.
 */
public final class BuildingAnalyzer implements EventListener, Persistable {

    public static final String SECTION = "building";

    /** Quiet gap that closes one session and opens the next. */
    public static final long SESSION_GAP_MILLIS = 120_000L;

    /** Hard ceiling on positions retained for a single session. */
    private static final int MAX_TRACKED_POSITIONS = 4096;

    /** Symmetry guess needs a real structure, not three stray blocks. */
    private static final int MIN_POSITIONS_FOR_SYMMETRY = 20;

    /** Cap on persisted closed sessions — oldest are dropped first. */
    private static final int MAX_STORED_SESSIONS = 20;

    private final CounterMap palette = new CounterMap(512);
    private final Deque<BuildSession> sessions = new ArrayDeque<>();
    private long blocksPlaced;

    /* ---- live session ---- */
    private boolean sessionOpen;
    private long sessionStart, sessionLast, sessionBlocks;
    private int minX, minY, minZ, maxX, maxY, maxZ;
    private final Set<Long> sessionPositions = new HashSet<>();
    private final CounterMap sessionPalette = new CounterMap(128);
    private boolean positionsTruncated;

    @Override
    public void onEvent(GameEvent event) {
        switch (event.type()) {
            case BLOCK_PLACED -> {
                // The amount is rounded, with a floor of 1. Amounts of 0 or 0.4 count as 1 block,
                // and 3.6 counts as 4.
                long units = Math.max(1L, Math.round(event.amount()));
                blocksPlaced += units;
                palette.add(event.subject(), units);
                track(event, units);
            }
            case SESSION_END -> closeSession(event.timestamp());
            default -> { /* not interested */ }
        }
    }

    /* ---------------------------------------------------------------------
     * Session tracking
     * ------------------------------------------------------------------- */

    private void track(GameEvent event, long units) {
        long now = event.timestamp();
        // Checked before sessionLast moves forward. A gap of exactly 120000 ms continues the
        // session. The old one closes at its last block, so idle time is not counted in its
        // duration.
        if (sessionOpen && now - sessionLast > SESSION_GAP_MILLIS) {
            closeSession(sessionLast);
        }
        if (!sessionOpen) {
            sessionOpen = true;
            sessionStart = now;
            sessionBlocks = 0;
            // Needed even though closeSession also clears positions, because the first session has
            // no close before it.
            sessionPositions.clear();
            sessionPalette.clear();
            positionsTruncated = false;
            // Empty box sentinels; first position initialises them.
            minX = minY = minZ = Integer.MAX_VALUE;
            maxX = maxY = maxZ = Integer.MIN_VALUE;
        }
        sessionLast = now;
        sessionBlocks += units;
        sessionPalette.add(event.subject(), units);

        // Unpositioned placements still count toward blocks and palette but never move the box or
        // add positions.
        if (!event.hasPosition()) return;
        // Floor rather than a cast, so x = -0.5 maps to block -1, not 0.
        int x = (int) Math.floor(event.position().x());
        int y = (int) Math.floor(event.position().y());
        int z = (int) Math.floor(event.position().z());
        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);

        // Once the set holds 4096 entries, any positioned block marks the session truncated, even
        // one already in the set.
        if (sessionPositions.size() < MAX_TRACKED_POSITIONS) {
            sessionPositions.add(pack(x, y, z));
        } else {
            positionsTruncated = true;
        }
    }

    private void closeSession(long asOf) {
        if (!sessionOpen) return;
        sessionOpen = false;
        // MAX_VALUE survives only when no positioned block arrived. Such a session is saved with
        // an all-zero box.
        boolean haveBox = minX != Integer.MAX_VALUE;
        BuildSession done = new BuildSession(sessionStart, Math.max(asOf, sessionStart), sessionBlocks,
                haveBox ? minX : 0, haveBox ? minY : 0, haveBox ? minZ : 0,
                haveBox ? maxX : 0, haveBox ? maxY : 0, haveBox ? maxZ : 0,
                sessionPalette.topKey(), symmetryRatio());
        sessions.addLast(done);
        while (sessions.size() > MAX_STORED_SESSIONS) sessions.removeFirst();
        sessionPositions.clear();
    }

    /**
     * Best of "mirrored across X" or "mirrored across Z" — a build is usually
     * symmetric about one axis, and scoring both means we don't need to know
     * which way it's facing.
     */
    private double symmetryRatio() {
        // A truncated set would give a score for part of the build only, so it reports unavailable
        // instead.
        if (positionsTruncated || sessionPositions.size() < MIN_POSITIONS_FOR_SYMMETRY) {
            return BuildSession.SYMMETRY_UNAVAILABLE;
        }
        return Math.max(mirrorScore(true), mirrorScore(false));
    }

    private double mirrorScore(boolean acrossX) {
        // k is min + max, and the mirror of x is k − x. With minX 10 and maxX 20, k is 30 and x 12
        // mirrors to 18. Blocks on the centre plane, here x 15, match themselves.
        int k = acrossX ? (minX + maxX) : (minZ + maxZ);
        int hits = 0;
        for (long packed : sessionPositions) {
            int x = unpackX(packed), y = unpackY(packed), z = unpackZ(packed);
            long mirrored = acrossX ? pack(k - x, y, z) : pack(x, y, k - z);
            if (sessionPositions.contains(mirrored)) hits++;
        }
        // The result lies in 0 to 1, and the caller guarantees at least 20 positions, so the
        // divisor is never zero.
        return (double) hits / sessionPositions.size();
    }

    // 21 bits signed per axis → ±1M block range.
    private static long pack(int x, int y, int z) {
        // Each axis keeps its low 21 bits, from -1048576 to 1048575. Coordinates outside that
        // range wrap and can share a packed value.
        return ((long) (x & 0x1FFFFF) << 42) | ((long) (y & 0x1FFFFF) << 21) | (z & 0x1FFFFF);
    }

    private static int unpackX(long p) { return signExtend((int) ((p >> 42) & 0x1FFFFF)); }
    private static int unpackY(long p) { return signExtend((int) ((p >> 21) & 0x1FFFFF)); }
    private static int unpackZ(long p) { return signExtend((int) (p & 0x1FFFFF)); }

    private static int signExtend(int v) {
        // Bit 20 is the sign bit. 0xFFE00000 fills the upper 11 bits so negative coordinates
        // unpack as negative.
        return (v & 0x100000) != 0 ? (v | 0xFFE00000) : v;
    }

    /* ---------------------------------------------------------------------
     * Queries
     * ------------------------------------------------------------------- */

    public long blocksPlaced() {
        return blocksPlaced;
    }

    public Map<String, Long> paletteBreakdown() {
        return palette.asMap();
    }

    public String dominantBlock() {
        return palette.topKey();
    }

    /** Closed sessions, oldest first. The open one is not included. */
    public List<BuildSession> recentSessions() {
        // Returns a snapshot, so later sessions don't appear in a list already handed out.
        return List.copyOf(sessions);
    }

    public boolean hasOpenSession() {
        return sessionOpen;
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
        Json.Node arr = Json.Node.array();
        for (BuildSession s : sessions) arr.add(s.save());
        return Json.Node.object()
                .put("blocksPlaced", blocksPlaced)
                .put("palette", palette.save())
                .put("sessions", arr);
    }

    @Override
    public void load(Json.Node section) {
        // Cleared first, so a null or malformed section still leaves the session list empty.
        sessions.clear();
        if (section == null || !section.isObject()) return;
        blocksPlaced = section.optLong("blocksPlaced", 0);
        palette.load(section.get("palette"));
        List<BuildSession> restored = new ArrayList<>();
        for (Json.Node node : section.get("sessions").items()) {
            BuildSession s = BuildSession.load(node);
            if (s != null) restored.add(s);
        }
        // Persisted sessions are already closed; loading leaves no session open.
        restored.forEach(sessions::addLast);
        // A live session in memory is abandoned, not added to the closed list.
        sessionOpen = false;
    }
}
