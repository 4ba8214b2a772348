/*
 * Accumulates a player's exploration statistics from two inputs: discovery events passed to
 * onEvent, and position snapshots passed to recordMovement. Both paths add to the same sets of
 * discovered names, but only recordMovement changes distance, exploration time, per-biome time and
 * per-direction sample counts. The first snapshot with a position fixes an origin, and the compass
 * sector of each later moving sample is measured from it. save and load round-trip all of this
 * through one JSON section, while lastPosition and lastDimension are runtime-only and are never
 * written.
 */
package dev.nexus.evolution.analytics;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Exploration progress: distance travelled, biomes, structures, dimensions,
 * time spent exploring, most-visited biome and the direction explored least.
 *
 * <p>Biome and structure discoveries arrive as {@code BIOME_DISCOVERED}
 * and {@code STRUCTURE_DISCOVERED} events; movement is fed by
 * {@link #recordMovement}.
 */
public final class ExplorationAnalyzer implements EventListener, Persistable {

    /** Section key under which this analyzer persists itself. */
    public static final String SECTION = "exploration";

    /** Movement above this per sample is a teleport/respawn and is not counted. */
    public static final double TELEPORT_THRESHOLD = 32.0;

    /**
     * Eight 45-degree sectors going clockwise from north. sector() indexes into this order and
     * leastExploredDirection breaks ties by it, so reordering the array changes both results.
     */
    private static final String[] COMPASS = {
        "north", "north_east", "east", "south_east",
        "south", "south_west", "west", "north_west"
    };

    /**
     * Insertion-ordered, so saved arrays list names in discovery order. Re-adding a name has no
     * effect, which keeps each count a count of distinct names.
     */
    private final Set<String> biomes = new LinkedHashSet<>();
    private final Set<String> structures = new LinkedHashSet<>();
    private final Set<String> dimensions = new LinkedHashSet<>();

    /**
     * Play time per biome, credited on every recordMovement call that carries a biome, whether or
     * not the player moved.
     */
    private final CounterMap biomeTime = new CounterMap(256);
    /**
     * One count per moving sample, keyed by that sample's sector relative to origin.
     */
    private final CounterMap directionSamples = new CounterMap(9);

    private double distanceBlocks;
    private long explorationMillis;
    /**
     * Position of the previous sample. Null means the next sample starts fresh and credits no
     * distance.
     */
    private Position lastPosition;
    private String lastDimension;
    /**
     * Set from the first sample that has a position, or from a saved section, and never moved by
     * recordMovement afterwards, so sectors measure direction from where tracking began.
     */
    private Position origin;

    @Override
    public void onEvent(GameEvent event) {
        switch (event.type()) {
            case BIOME_DISCOVERED -> addIfPresent(biomes, event.subject());
            case STRUCTURE_DISCOVERED -> addIfPresent(structures, event.subject());
            case DIMENSION_CHANGED -> {
                // Uses the event's subject as the dimension name when there is one, and falls back
                // to the event's dimension field otherwise.
                addIfPresent(dimensions, event.hasSubject() ? event.subject() : event.dimension());
                // A dimension change is a teleport-like discontinuity.
                lastPosition = null;
            }
            default -> {
                // Movement is fed through recordMovement(); other events ignored.
            }
        }
    }

    /**
     * Null and blank names are dropped, so the sets never hold a null and Set.copyOf in biomes()
     * and structures() has no null element to reject.
     */
    private static void addIfPresent(Set<String> target, String value) {
        if (value != null && !value.isBlank()) {
            target.add(value);
        }
    }

    /**
     * Records movement since the previous sample.
     *
     * @param context    current player snapshot
     * @param elapsedMillis milliseconds of play time since the previous sample
     * @return horizontal distance credited this call
     */
    public double recordMovement(PlayerContext context, long elapsedMillis) {
        if (context == null || context.position() == null) {
            return 0.0;
        }

        // Comparing against lastDimension also catches dimension changes seen only through
        // snapshots. Clearing lastPosition stops the jump between dimensions from counting as
        // distance.
        if (context.dimension() != null && !context.dimension().equals(lastDimension)) {
            lastDimension = context.dimension();
            lastPosition = null;
            addIfPresent(dimensions, context.dimension());
        }

        if (context.biome() != null) {
            addIfPresent(biomes, context.biome());
            // Negative elapsed time is floored to zero, so it can never subtract from a biome's
            // total.
            biomeTime.add(context.biome(), Math.max(0L, elapsedMillis));
        }

        if (origin == null) {
            origin = context.position();
        }

        double credited = 0.0;
        if (lastPosition != null) {
            double delta = lastPosition.horizontalDistanceTo(context.position());
            // Samples more than 32 blocks apart, such as a 40-block jump, credit nothing.
            // lastPosition is still updated below, so the following sample measures from the new
            // spot.
            if (delta > 0.0 && delta <= TELEPORT_THRESHOLD) {
                distanceBlocks += delta;
                credited = delta;
                // Exploration time accrues only while actually moving.
                if (delta > 0.05) {
                    // Moves of 0.05 blocks or less still add distance but no exploration time and
                    // no direction sample.
                    explorationMillis += Math.max(0L, elapsedMillis);
                    directionSamples.add(sector(origin, context.position()), 1L);
                }
            }
        }
        lastPosition = context.position();
        return credited;
    }

    /**
     * Compass sector of {@code current} relative to {@code origin}.
     */
    public static String sector(Position origin, Position current) {
        // Example: with the origin at x=0, z=0 and the current position at x=10, z=-10, atan2(10,
        // 10) gives 45 degrees, and (45 + 22.5) / 45 = 1.5 floors to 1, which is north_east.
        double dx = current.x() - origin.x();
        double dz = current.z() - origin.z();
        if (dx == 0.0 && dz == 0.0) {
            // The origin itself has no direction and is reported as north.
            return COMPASS[0];
        }
        // atan2 over (east, north) with north along -z.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2 returns -180 to 180 degrees, so shift into 0 to 360. For example, x=-10, z=0 gives
        // -90, which becomes 270, then index 6, west.
        if (angle < 0.0) {
            angle += 360.0;
        }
        // The 22.5 offset centres each sector on its compass point. The modulo folds angles of
        // 337.5 and above back to north: 350 gives 8.28, which floors to 8, and 8 % 8 is 0.
        int index = (int) Math.floor((angle + 22.5) / 45.0) % 8;
        return COMPASS[index];
    }

    public double distanceBlocks() {
        return distanceBlocks;
    }

    public double distanceKilometres() {
        return distanceBlocks / 1000.0;
    }

    public int biomeCount() {
        return biomes.size();
    }

    public int structureCount() {
        return structures.size();
    }

    public int dimensionCount() {
        return dimensions.size();
    }

    public Set<String> biomes() {
        return Set.copyOf(biomes);
    }

    public Set<String> structures() {
        return Set.copyOf(structures);
    }

    public long explorationMillis() {
        return explorationMillis;
    }

    public String mostVisitedBiome() {
        return biomeTime.topKey();
    }

    /** Least-sampled compass sector, or {@code null} when nothing was sampled. */
    public String leastExploredDirection() {
        if (directionSamples.total() == 0L) {
            // With no moving samples at all, no direction can be least explored.
            return null;
        }
        String least = null;
        long lowest = Long.MAX_VALUE;
        for (String direction : COMPASS) {
            long value = directionSamples.get(direction);
            // The strict comparison keeps the first sector in COMPASS order among equal counts, so
            // ties resolve toward north and then clockwise.
            if (value < lowest) {
                lowest = value;
                least = direction;
            }
        }
        return least;
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        Json.Node node = Json.Node.object()
            .put("distanceBlocks", distanceBlocks)
            .put("explorationMillis", explorationMillis)
            .put("biomeTime", biomeTime.save())
            .put("directions", directionSamples.save());
        // Sets are written as JSON arrays in their insertion order.
        node.put("biomes", stringArray(biomes));
        node.put("structures", stringArray(structures));
        node.put("dimensions", stringArray(dimensions));
        // The origin is written only once one has been set.
        if (origin != null) {
            node.put("origin", Json.Node.object()
                .put("x", origin.x())
                .put("y", origin.y())
                .put("z", origin.z()));
        }
        return node;
    }

    private static Json.Node stringArray(Set<String> values) {
        Json.Node array = Json.Node.array();
        values.forEach(array::add);
        return array;
    }

    @Override
    public void load(Json.Node section) {
        if (section == null || !section.isObject()) {
            return;
        }
        this.distanceBlocks = section.optDouble("distanceBlocks", 0.0);
        this.explorationMillis = section.optLong("explorationMillis", 0L);
        this.biomeTime.load(section.get("biomeTime"));
        this.directionSamples.load(section.get("directions"));
        // loadSet clears each set first, so loading replaces the discoveries instead of merging
        // with them.
        loadSet(section.get("biomes"), biomes);
        loadSet(section.get("structures"), structures);
        loadSet(section.get("dimensions"), dimensions);
        Json.Node originNode = section.get("origin");
        if (originNode.isObject()) {
            this.origin = new Position(
                originNode.optDouble("x", 0.0),
                originNode.optDouble("y", 0.0),
                originNode.optDouble("z", 0.0));
        }
        // Clearing lastPosition makes the first sample after a load start fresh, instead of
        // crediting the distance between the saved state and now.
        this.lastPosition = null;
    }

    private static void loadSet(Json.Node node, Set<String> target) {
        target.clear();
        for (Json.Node item : node.items()) {
            addIfPresent(target, item.asString(null));
        }
    }
}
