package dev.nexus.evolution.memory;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recognizes <em>places that matter</em> the player never explicitly marked. It tiles
 * the world into coarse cells and attributes two things to each: how long the player has
 * been present there, and what they did there (blocks placed, mined, crops harvested,
 * animals bred). A cell whose dwell time reaches the configured threshold is proposed once
 * as an inferred landmark (base, mine, farm, …), with its type guessed from the dominant
 * activity.
 *
 * <p>Presence is credited via {@link #recordPresence} with a caller-measured elapsed time;
 * activity arrives via {@link #onEvent}. The tracker is bounded ({@value #MAX_CELLS}
 * cells; the lowest-dwell unpromoted cell is evicted when full).</p>
 */
public final class LandmarkDetector implements EventListener, Persistable {

    public static final String SECTION = "landmarks";

    /** Hard cap on tracked cells; the least-visited cell is evicted when full. */
    private static final int MAX_CELLS = 4_096;

    /** The activity counted into cells; other events must not open (or evict) one. */
    private static final Set<EventType> COUNTED = EnumSet.of(EventType.BLOCK_PLACED, EventType.BLOCK_MINED,
            EventType.ORE_MINED, EventType.CROP_HARVESTED, EventType.ANIMAL_BRED);

    /** Private per-cell accumulator (dwell + activity attributed to one tile). */
    private static final class Cell {
        String dimension;
        int cellX;
        int cellZ;
        long dwellMillis;
        long placed;
        long mined;
        long farmed;
        boolean promoted;
    }

    private final NexusConfig config;
    private final Map<String, Cell> cells = new HashMap<>();
    private final List<LandmarkSuggestion> pending = new ArrayList<>();

    public LandmarkDetector(NexusConfig config) {
        this.config = config;
    }

    private String key(String dimension, int cx, int cz) {
        return (dimension == null ? "?" : dimension) + ":" + cx + ":" + cz;
    }

    private Cell cellFor(String dimension, Position position) {
        // Clamped to at least 8 so a zero or negative setting can't divide by zero or flip the
        // grid. The same clamp in promoteIfReady keeps suggested centers on this grid.
        int size = Math.max(8, config.landmarkCellSize);
        // floor, not a cast alone, so negative coordinates land in the right cell. With size 16
        // and x = -1, the cell is -1 (x -16..-1), not 0.
        int cx = (int) Math.floor(position.x() / size);
        int cz = (int) Math.floor(position.z() / size);
        String key = key(dimension, cx, cz);
        Cell cell = cells.get(key);
        if (cell != null) {
            return cell;
        }
        // Room is made before inserting, so an existing key never triggers an eviction.
        if (cells.size() >= MAX_CELLS) {
            evictLeastVisited();
        }
        cell = new Cell();
        cell.dimension = dimension;
        cell.cellX = cx;
        cell.cellZ = cz;
        cells.put(key, cell);
        return cell;
    }

    /** Drop the lowest-dwell, not-yet-promoted cell to make room (promoted ones are kept). */
    private void evictLeastVisited() {
        String victim = null;
        long least = Long.MAX_VALUE;
        for (Map.Entry<String, Cell> entry : cells.entrySet()) {
            Cell cell = entry.getValue();
            // Promoted cells are never evicted, so a reached landmark can't be recreated and
            // suggested a second time.
            if (cell.promoted) {
                continue;
            }
            // Strict less-than keeps the first minimum met. HashMap order decides ties, so which
            // equal cell goes is unspecified.
            if (cell.dwellMillis < least) {
                least = cell.dwellMillis;
                victim = entry.getKey();
            }
        }
        if (victim != null) {
            cells.remove(victim);
        }
    }

    /**
     * Credits {@code elapsedMillis} of presence to the cell the player occupies.
     * Non-positive time or a missing position contributes nothing.
     */
    public void recordPresence(PlayerContext context, long elapsedMillis) {
        if (!config.landmarkDetectionEnabled || context == null || context.position() == null
                || elapsedMillis <= 0L) {
            return;
        }
        Cell cell = cellFor(context.dimension(), context.position());
        cell.dwellMillis += elapsedMillis;
        promoteIfReady(cell);
    }

    /** Counts building, mining, and farming activity into the event's cell. */
    @Override
    public void onEvent(GameEvent event) {
        // Filtering on COUNTED before cellFor keeps other events from opening a cell or evicting
        // one.
        if (!config.landmarkDetectionEnabled || !event.hasPosition() || !COUNTED.contains(event.type())) {
            return;
        }
        Cell cell = cellFor(event.dimension(), event.position());
        switch (event.type()) {
            case BLOCK_PLACED -> cell.placed++;
            case BLOCK_MINED, ORE_MINED -> cell.mined++;
            case CROP_HARVESTED, ANIMAL_BRED -> cell.farmed++;
            default -> {
                return;
            }
        }
        // Activity never adds dwell, so this only fires when the cell already meets the threshold.
        promoteIfReady(cell);
    }

    private void promoteIfReady(Cell cell) {
        // Only dwell decides promotion. The activity counts pick the type alone.
        if (cell.promoted || cell.dwellMillis < config.landmarkDwellThresholdMillis) {
            return;
        }
        cell.promoted = true;
        int size = Math.max(8, config.landmarkCellSize);
        // The center of the tile, with y fixed at 0 since cells are columns. cellX -1 and size 16
        // give x = -16 + 8 = -8.
        Position center = new Position(cell.cellX * size + size / 2.0, 0.0, cell.cellZ * size + size / 2.0);
        pending.add(new LandmarkSuggestion(center, cell.dimension, inferType(cell), cell.dwellMillis));
    }

    private static WaypointType inferType(Cell cell) {
        // Ties resolve farm over mine over base. placed 5, mined 5, farmed 2 yields MINE.
        long best = Math.max(cell.placed, Math.max(cell.mined, cell.farmed));
        if (best == 0L) {
            return WaypointType.CUSTOM;
        }
        if (best == cell.farmed) {
            return WaypointType.FARM;
        }
        if (best == cell.mined) {
            return WaypointType.MINE;
        }
        return WaypointType.BASE;
    }

    /** Returns and clears the suggestions accrued since the last call (each cell fires once). */
    public List<LandmarkSuggestion> drainSuggestions() {
        if (pending.isEmpty()) {
            return List.of();
        }
        // Copy before clearing, so the returned list is unaffected by later suggestions.
        List<LandmarkSuggestion> out = List.copyOf(pending);
        pending.clear();
        return out;
    }

    /** The number of cells currently tracked. */
    public int trackedCells() {
        return cells.size();
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        // Persist a bounded, meaningful subset: cells with real dwell or any promotion.
        List<Cell> keep = new ArrayList<>();
        for (Cell cell : cells.values()) {
            // Integer division gives a quarter of the threshold, e.g. 600000 ms keeps cells with
            // at least 150000 ms.
            if (cell.promoted || cell.dwellMillis >= config.landmarkDwellThresholdMillis / 4) {
                keep.add(cell);
            }
        }
        // Highest dwell first, so the 1024-entry cut below drops the least-visited cells.
        keep.sort((a, b) -> Long.compare(b.dwellMillis, a.dwellMillis));
        Json.Node cellsNode = Json.Node.array();
        // 1024 is below MAX_CELLS, so a load never starts over the tracking cap.
        for (Cell cell : keep.subList(0, Math.min(keep.size(), 1_024))) {
            cellsNode.add(Json.Node.object()
                    .put("dim", cell.dimension == null ? "" : cell.dimension)
                    .put("cx", cell.cellX)
                    .put("cz", cell.cellZ)
                    .put("dwell", cell.dwellMillis)
                    .put("placed", cell.placed)
                    .put("mined", cell.mined)
                    .put("farmed", cell.farmed)
                    .put("promoted", cell.promoted));
        }
        return Json.Node.object().put("cells", cellsNode);
    }

    @Override
    public void load(Json.Node section) {
        cells.clear();
        // Suggestions are not persisted. The restored promoted flag stops reloaded cells from
        // firing again.
        pending.clear();
        if (section == null || !section.isObject()) {
            return;
        }
        for (Json.Node node : section.get("cells").items()) {
            Cell cell = new Cell();
            String dim = node.optString("dim", "");
            // Reverses save's null-to-empty encoding, so the key is rebuilt with "?" exactly as
            // cellFor builds it.
            cell.dimension = dim.isEmpty() ? null : dim;
            cell.cellX = node.optInt("cx", 0);
            cell.cellZ = node.optInt("cz", 0);
            cell.dwellMillis = node.optLong("dwell", 0);
            cell.placed = node.optLong("placed", 0);
            cell.mined = node.optLong("mined", 0);
            cell.farmed = node.optLong("farmed", 0);
            cell.promoted = node.optBoolean("promoted", false);
            // Entries sharing a dimension and cell coordinates collapse into one, with the last
            // one kept.
            cells.put(key(cell.dimension, cell.cellX, cell.cellZ), cell);
        }
    }
}
