package dev.nexus.evolution.analytics;

import dev.nexus.evolution.storage.Json;

/**
 * One completed building session: a contiguous burst of placed blocks bounded
 * by a short idle gap.
 *
 * <p>The bounding box is the cheapest useful "what did you build" summary: it
 * survives arbitrary block counts in constant memory, and dimensions alone tell
 * a 4×4 box apart from a 60×3×60 structure.</p>
 *
 * @param symmetryRatio fraction (0–1) of block positions that have a mirrored
 *                      partner across the box's centre plane; {@code -1} when
 *                      there were too few positions to judge.
 */
public record BuildSession(long start,
                           long end,
                           long blocks,
                           int minX, int minY, int minZ,
                           int maxX, int maxY, int maxZ,
                           String dominantBlock,
                           double symmetryRatio) {

    /** Sentinel for "not enough data to measure symmetry". */
    public static final double SYMMETRY_UNAVAILABLE = -1;

    /**
     * Bounds are inclusive. minX 3 and maxX 5 give width 3, and a single block gives 1×1×1, as
     * does a session with no positioned blocks, whose bounds are saved as 0.
     */
    public int width()  { return maxX - minX + 1; }
    public int height() { return maxY - minY + 1; }
    public int depth()  { return maxZ - minZ + 1; }

    /**
     * Any ratio from 0 to 1 counts. Only the -1 sentinel means unavailable.
     */
    public boolean hasSymmetry() { return symmetryRatio >= 0; }

    /**
     * Clamped so an end earlier than start reads as zero duration.
     */
    public long durationMillis() { return Math.max(0, end - start); }

    public Json.Node save() {
        return Json.Node.object()
                .put("start", start)
                .put("end", end)
                .put("blocks", blocks)
                .put("minX", minX).put("minY", minY).put("minZ", minZ)
                .put("maxX", maxX).put("maxY", maxY).put("maxZ", maxZ)
                .put("dominant", dominantBlock == null ? "" : dominantBlock)
                .put("symmetry", symmetryRatio);
    }

    public static BuildSession load(Json.Node node) {
        if (node == null || !node.isObject()) return null;
        String dominant = node.optString("dominant", "");
        return new BuildSession(
                node.optLong("start", 0), node.optLong("end", 0), node.optLong("blocks", 0),
                node.optInt("minX", 0), node.optInt("minY", 0), node.optInt("minZ", 0),
                node.optInt("maxX", 0), node.optInt("maxY", 0), node.optInt("maxZ", 0),
                dominant.isEmpty() ? null : dominant,
                node.optDouble("symmetry", SYMMETRY_UNAVAILABLE));
    }
}
