package dev.nexus.evolution.death;

import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Reconstructs the lead-up to the player's deaths from observed event
 * records.
 *
 * <p>It keeps a short rolling buffer of ordinary events and a rolling path
 * of coarse position samples. When a death arrives it folds the buffer into
 * a {@link DeathRecord} and clears the buffer, so the record reflects only
 * the minute before.
 *
 * <p>Registered as an {@link EventListener} so it sees the dispatched event
 * stream; {@link #recordContext(PlayerContext, long)} supplies the position
 * path and last known health. With a null context it simply records nothing.
 */
public final class DeathTracker implements EventListener, Persistable {

    public static final String SECTION = "deaths";

    /** How far back before death the reconstruction looks. */
    public static final long RECONSTRUCTION_WINDOW_MILLIS = 60_000L;

    /** Hard cap on buffered context events between deaths. */
    private static final int MAX_EVENT_BUFFER = 64;

    /** Hard cap on buffered path samples between deaths. */
    private static final int MAX_PATH_SAMPLES = 40;

    /** Hard cap on retained death records. */
    private static final int MAX_STORED_DEATHS = 50;

    /** Minimum gap between recorded path samples. */
    private static final long PATH_SAMPLE_INTERVAL_MILLIS = 1_000L;

    /**
     * recentEvents never holds PLAYER_DEATH events; those trigger reconstruction instead.
     */
    private final Deque<GameEvent> recentEvents = new ArrayDeque<>();
    private final Deque<PathSample> recentPath = new ArrayDeque<>();
    private final Deque<DeathRecord> deaths = new ArrayDeque<>();

    /**
     * A no-op default means reconstruct never needs a null check.
     */
    private Consumer<DeathRecord> deathListener = record -> {};
    private double lastKnownHealth = DeathRecord.UNKNOWN_HEALTH;
    private long lastPathSample;

    /** Observer for each freshly reconstructed death. */
    public void setDeathListener(Consumer<DeathRecord> deathListener) {
        this.deathListener = deathListener == null ? record -> {} : deathListener;
    }

    @Override
    public void onEvent(GameEvent event) {
        if (event.type() == EventType.PLAYER_DEATH) {
            reconstruct(event);
            return;
        }
        recentEvents.addLast(event);
        // Oldest events are dropped first. Only the last 64 reach a reconstruction, even if more
        // happened within the window.
        while (recentEvents.size() > MAX_EVENT_BUFFER) {
            recentEvents.removeFirst();
        }
    }

    /**
     * Records the runtime context for the current tick: its timestamp drives
     * the path sample rate, and its health keeps {@link #lastKnownHealth}
     * fresh. The on-death snapshot fallback uses the latter.
     */
    public void recordContext(PlayerContext context, long now) {
        if (context == null) {
            return;
        }
        // A negative health keeps the previous value instead of overwriting it.
        if (context.health() >= 0) {
            this.lastKnownHealth = context.health();
        }
        // Path samples are throttled to one per second so a fast walk does
        // not flood the buffer ahead of death.
        if (context.position() != null && now - lastPathSample >= PATH_SAMPLE_INTERVAL_MILLIS) {
            lastPathSample = now;
            recentPath.addLast(new PathSample(now, context.position()));
            while (recentPath.size() > MAX_PATH_SAMPLES) {
                recentPath.removeFirst();
            }
        }
    }

    private void reconstruct(GameEvent death) {
        long deathTime = death.timestamp();
        List<DeathRecord.Moment> moments = new ArrayList<>();
        for (GameEvent e : recentEvents) {
            long offset = deathTime - e.timestamp();
            // Events timestamped after the death are excluded, and the window is inclusive. For
            // example, death at 100_000 and event at 40_000 gives offset 60_000, which is kept.
            if (offset >= 0 && offset <= RECONSTRUCTION_WINDOW_MILLIS) {
                moments.add(new DeathRecord.Moment(offset, e.type(), e.subject(), e.amount()));
            }
        }

        List<Position> path = new ArrayList<>();
        for (PathSample sample : recentPath) {
            long offset = deathTime - sample.timestamp();
            if (offset <= RECONSTRUCTION_WINDOW_MILLIS) {
                path.add(sample.position());
            }
        }

        // Items only when the death carried an inventory snapshot; otherwise
        // the record says we do not know.
        List<String> items = new ArrayList<>();
        String rawItems = death.meta("items", null);
        boolean itemsKnown = rawItems != null;
        // A blank snapshot still marks items as known: the inventory was empty. "a, ,b" yields [a,
        // b].
        if (itemsKnown && !rawItems.isBlank()) {
            for (String id : rawItems.split(",")) {
                String trimmed = id.trim();
                if (!trimmed.isEmpty()) {
                    items.add(trimmed);
                }
            }
        }

        // If healthBefore is present but unparsable, lastKnownHealth is used as if it were absent.
        double healthBefore = death.meta("healthBefore", null) != null
                ? parseDouble(death.meta("healthBefore", ""), lastKnownHealth)
                : lastKnownHealth;

        DeathRecord record = new DeathRecord(
                deathTime,
                death.position(),
                death.dimension(),
                death.meta("cause", null),
                healthBefore,
                moments,
                path,
                items,
                itemsKnown);

        deaths.addLast(record);
        // Only the newest 50 deaths are kept.
        while (deaths.size() > MAX_STORED_DEATHS) {
            deaths.removeFirst();
        }
        // The buffer is only meant to span the lead-up between two deaths.
        recentEvents.clear();
        // lastKnownHealth and lastPathSample are not reset, so the next path sample still waits
        // out the interval.
        recentPath.clear();
        // Runs after the record is stored and the buffers are cleared, so lastDeath() already
        // returns it inside the callback.
        deathListener.accept(record);
    }

    private static double parseDouble(String raw, double fallback) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The most recent reconstructed death. */
    public Optional<DeathRecord> lastDeath() {
        return Optional.ofNullable(deaths.peekLast());
    }

    public List<DeathRecord> deaths() {
        // A snapshot; later deaths do not show up in it.
        return List.copyOf(deaths);
    }

    public int deathCount() {
        return deaths.size();
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        Json.Node list = Json.Node.array();
        for (DeathRecord d : deaths) {
            list.add(d.save());
        }
        return Json.Node.object().put("deaths", list);
    }

    @Override
    public void load(Json.Node section) {
        // Cleared first, so a null or malformed section leaves no deaths. Only records persist,
        // never the live buffers.
        deaths.clear();
        if (section == null || !section.isObject()) {
            return;
        }
        for (Json.Node child : section.get("deaths").items()) {
            DeathRecord record = DeathRecord.load(child);
            if (record != null) {
                deaths.addLast(record);
            }
        }
    }

    /** One timestamped position sample. */
    private record PathSample(long timestamp, Position position) {
    }
}
