/*
 * Builds every tracking subsystem around one event bus and one save document, and links them
 * through callbacks. start loads saved sections and opens a session. handleEvent publishes each
 * game event, rechecks counter milestones and marks the save dirty. tick runs time-based work,
 * each on its own cadence, and an automatic save when the scheduler says one is due. Journey
 * entries and recorded deaths call back into this class to raise alerts, add waypoints and save.
 * The read methods assemble dashboard, timeline and diagnostics views from the same shared
 * instances.
 */
package dev.nexus.evolution.core;

import dev.nexus.evolution.alert.Alert;
import dev.nexus.evolution.alert.AlertManager;
import dev.nexus.evolution.alert.AlertType;
import dev.nexus.evolution.analytics.BuildingAnalyzer;
import dev.nexus.evolution.analytics.CombatAnalyzer;
import dev.nexus.evolution.analytics.ExplorationAnalyzer;
import dev.nexus.evolution.analytics.MiningAnalyzer;
import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.death.DeathRecord;
import dev.nexus.evolution.death.DeathTracker;
import dev.nexus.evolution.event.EventBus;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.journey.JourneyEntry;
import dev.nexus.evolution.journey.JourneyManager;
import dev.nexus.evolution.journey.JourneyRules;
import dev.nexus.evolution.memory.LandmarkDetector;
import dev.nexus.evolution.memory.LandmarkSuggestion;
import dev.nexus.evolution.memory.Waypoint;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.memory.WorldMemory;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.profile.EvolutionEngine;
import dev.nexus.evolution.profile.PlayerProfile;
import dev.nexus.evolution.profile.WeightTable;
import dev.nexus.evolution.recommend.Recommendation;
import dev.nexus.evolution.recommend.RecommendationEngine;
import dev.nexus.evolution.storage.DataStore;
import dev.nexus.evolution.storage.Json;
import dev.nexus.evolution.storage.MigrationManager;
import dev.nexus.evolution.storage.SaveScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The facade of the tracking engine. The host calls {@link #tick} and {@link #handleEvent}
 * for detected game events; everything else goes through here.
 */
public final class NexusCore {

    /**
     * Minimum gaps between the alert, presence and save checks in tickInternal. The matching
     * last-check fields start at 0, so the first tick with a real clock time runs all three
     * checks.
     */
    private static final long ALERT_INTERVAL_MILLIS = 500L;
    private static final long PRESENCE_INTERVAL_MILLIS = 1_000L;
    private static final long SAVE_CHECK_INTERVAL_MILLIS = 5_000L;
    /** Weight added to the exploration archetype per block travelled. */
    private static final double EXPLORATION_PER_BLOCK = 0.02;
    /** Weight added to the mining archetype per second spent underground. */
    private static final double MINING_PER_UNDERGROUND_SECOND = 0.05;
    /** Landmark suggestions within this radius of an existing waypoint are skipped. */
    private static final double AUTO_WAYPOINT_MERGE_RADIUS = 48.0;

    /**
     * Holds the result of config.validate(), and every subsystem built in the constructor is given
     * this value rather than the raw argument.
     */
    private final NexusConfig config;
    private final NexusLogger logger;
    private final Clock clock;
    private final DataStore dataStore;
    private final MigrationManager migrations;
    private final JourneyRules rules;

    private final EventBus eventBus;
    private final SessionStats sessionStats = new SessionStats();
    private final EvolutionEngine evolution;
    private final JourneyManager journey;
    private final MiningAnalyzer mining = new MiningAnalyzer();
    private final BuildingAnalyzer building = new BuildingAnalyzer();
    private final ExplorationAnalyzer exploration = new ExplorationAnalyzer();
    private final CombatAnalyzer combat = new CombatAnalyzer();
    private final WorldMemory worldMemory = new WorldMemory();
    private final LandmarkDetector landmarks;
    private final DeathTracker deaths = new DeathTracker();
    private final AlertManager alerts;
    private final RecommendationEngine recommendations;

    private final SaveScheduler saveScheduler = new SaveScheduler();
    private final SubsystemGuard tickGuard;
    private final SubsystemGuard saveGuard;
    /**
     * Registration order here is the order sections are loaded and saved; each section's id is its
     * key under "sections" in the save document.
     */
    private final List<Persistable> sections = new ArrayList<>();

    /**
     * Lets start and shutdown each run once per cycle; shutdown clears it so start can run again.
     */
    private boolean started;
    /**
     * Set by load from the migration result; while true, save writes nothing.
     */
    private boolean readOnlySave;
    /**
     * Time of the previous tick. start sets it to the clock time, so the first tick measures from
     * session start rather than from 0.
     */
    private long lastTick;
    private long lastAlertCheck;
    private long lastPresenceCheck;
    private long lastSaveCheck;

    public NexusCore(NexusConfig config, NexusLogger logger, Clock clock, DataStore dataStore,
                     MigrationManager migrations, JourneyRules rules) {
        // Validation happens first so each subsystem constructed below receives the validated
        // configuration.
        this.config = config.validate();
        this.logger = logger;
        this.clock = clock;
        this.dataStore = dataStore;
        this.migrations = migrations;
        this.rules = rules;

        this.eventBus = new EventBus(logger);
        this.evolution = new EvolutionEngine(this.config, WeightTable.defaults(), clock);
        this.journey = new JourneyManager(this.config, rules);
        this.landmarks = new LandmarkDetector(this.config);
        this.alerts = new AlertManager(this.config);
        // The recommendation engine reads the same worldMemory and deaths instances this class
        // updates, which is why those are created as field initializers before this constructor
        // body runs.
        this.recommendations = new RecommendationEngine(this.config, worldMemory, deaths);

        // These two guards live as long as the core, so their failure counts build up across calls
        // until FAILURE_LIMIT disables them.
        this.tickGuard = new SubsystemGuard("tick", LogCategory.CORE, logger);
        this.saveGuard = new SubsystemGuard("storage", LogCategory.DATA, logger);

        // sessionStats and worldMemory are saved here but not subscribed to the bus below. This
        // class changes them only from tick, the callbacks and the waypoint methods.
        this.sections.add(sessionStats);
        this.sections.add(evolution);
        this.sections.add(journey);
        this.sections.add(mining);
        this.sections.add(building);
        this.sections.add(exploration);
        this.sections.add(combat);
        this.sections.add(worldMemory);
        this.sections.add(landmarks);
        this.sections.add(deaths);

        eventBus.subscribe("evolution", evolution);
        eventBus.subscribe("journey", journey);
        eventBus.subscribe("mining", mining);
        eventBus.subscribe("building", building);
        eventBus.subscribe("exploration", exploration);
        eventBus.subscribe("combat", combat);
        eventBus.subscribe("landmarks", landmarks);
        eventBus.subscribe("deaths", deaths);

        // Cross-subsystem wiring through listener callbacks.
        journey.setEntryListener(this::onJourneyEntry);
        // A recorded death comes back through onDeath, which adds a death waypoint, raises an
        // alert and saves at once.
        deaths.setDeathListener(this::onDeath);
    }

    // ------------------------------------------------------------ Lifecycle

    /** Loads persisted state and opens a session. Does nothing if already started. */
    public void start() {
        // A repeated start must not reload state or count a second session.
        if (started) {
            return;
        }
        started = true;
        long now = clock.millis();
        // Loading comes before startSession so that sessionCount increments the saved count and
        // firstPlayed keeps its saved value instead of being set to now.
        load();
        sessionStats.startSession(now);
        lastTick = now;
        // Sent through handleEvent, so the session-start event is dropped while the config is
        // disabled, and otherwise marks the save dirty.
        handleEvent(GameEvent.of(EventType.SESSION_START, now).build());
        logger.info(LogCategory.CORE, "NEXUS started. Timeline entries: "
                + journey.size() + ", waypoints: " + worldMemory.size() + ".");
    }

    private void load() {
        // If loading throws, or the storage guard is already disabled, the fallback result built
        // here is migrated instead.
        DataStore.LoadResult result = saveGuard.call(dataStore::load, new DataStore.LoadResult(null, false, true));
        MigrationManager.Result migrated = migrations.migrate(result.document());
        // The migration result decides whether later saves may write the file.
        this.readOnlySave = migrated.readOnly();

        Json.Node document = migrated.document();
        Json.Node sectionRoot = document.get("sections");
        for (Persistable section : sections) {
            // A new guard per section per load, so an exception in one section's load is logged
            // and the loop still loads the remaining sections.
            SubsystemGuard guard = new SubsystemGuard("load:" + section.sectionId(), LogCategory.DATA, logger);
            guard.run(() -> section.load(sectionRoot.get(section.sectionId())));
        }
        // The warning comes only after every section has been loaded.
        if (result.recovered()) {
            logger.warn(LogCategory.DATA, "Loaded from the backup file after a corrupt primary save.");
        }
    }

    // --------------------------------------------------------------- Input

    /** Publishes a detected game event. No-op while disabled. */
    public void handleEvent(GameEvent event) {
        // Events arriving while disabled are ignored entirely: not published, not counted and not
        // marking the save dirty.
        if (!config.enabled || event == null) {
            return;
        }
        eventBus.publish(event);
        // Rechecked on every event, after publishing. A milestone already reached is passed to the
        // journey again each time, with the same dedup key such as "mined:100".
        checkCounterMilestones(event.timestamp());
        // Every accepted event marks the save dirty, even one no listener reacts to.
        saveScheduler.markDirty();
    }

    /** Drives every time-based subsystem. */
    public void tick(PlayerContext context, long now) {
        if (!config.enabled || context == null) {
            return;
        }
        // An exception inside tickInternal is caught by tickGuard; after FAILURE_LIMIT failures
        // (5) every later tick is skipped.
        tickGuard.run(() -> tickInternal(context, now));
    }

    private void tickInternal(PlayerContext context, long now) {
        // Clamps the step to 0..5000 ms. A 12000 ms gap counts as 5000 ms of play; a clock that
        // goes backwards counts as 0.
        long elapsed = Math.max(0L, Math.min(now - lastTick, 5_000L));
        // Updated even when the step was clamped, so the next tick measures from now.
        lastTick = now;

        // Play time and death context are recorded before the movement, underground, presence,
        // alert and save steps below.
        sessionStats.addPlayTime(elapsed, now);
        deaths.recordContext(context, now);
        combat.tick(now);

        // Exploration: distance travelled.
        double travelled = exploration.recordMovement(context, elapsed);
        if (travelled > 0.0) {
            // Example: 50 blocks travelled adds 50 × 0.02 = 1.0 exploration weight; travel
            // milestones are rechecked only on ticks with movement.
            evolution.contribute(Archetype.EXPLORATION, travelled * EXPLORATION_PER_BLOCK, now);
            checkTravelMilestones(now);
        }

        // Underground time feeds the mining archetype.
        if (!context.skyVisible()) {
            // Sky not visible counts as underground.
            mining.addUndergroundTime(elapsed);
            // Example: a 1000 ms step adds 1.0 s × 0.05 = 0.05 mining weight; the 5000 ms cap
            // limits one step to 0.25.
            evolution.contribute(Archetype.MINING, elapsed / 1_000.0 * MINING_PER_UNDERGROUND_SECOND, now);
        }

        // Landmark presence and auto-detected waypoints on a slower cadence.
        if (now - lastPresenceCheck >= PRESENCE_INTERVAL_MILLIS) {
            // Measured before lastPresenceCheck moves. On the first check lastPresenceCheck is
            // still 0, so the gap is huge and the 5000 ms cap below keeps it to 5 s.
            long presenceElapsed = now - lastPresenceCheck;
            lastPresenceCheck = now;
            landmarks.recordPresence(context, Math.min(presenceElapsed, 5_000L));
            // Suggestions are drained right after presence is recorded, so new landmarks can
            // become waypoints on the same tick.
            drainLandmarks(now);
        }

        // Alerts.
        if (now - lastAlertCheck >= ALERT_INTERVAL_MILLIS) {
            lastAlertCheck = now;
            // lastAlertCheck is updated before evaluating, so a check that throws still waits the
            // full interval before it runs again.
            alerts.evaluate(context, now);
        }

        // Persistence.
        if (now - lastSaveCheck >= SAVE_CHECK_INTERVAL_MILLIS) {
            lastSaveCheck = now;
            // The 5 s check only asks the scheduler; the configured autoSaveIntervalMillis decides
            // whether a save is actually due.
            if (saveScheduler.isDue(now, config.autoSaveIntervalMillis)) {
                save(now);
            }
        }
    }

    private void drainLandmarks(long now) {
        for (LandmarkSuggestion suggestion : landmarks.drainSuggestions()) {
            // A suggestion within 48 blocks of any waypoint in the same dimension is dropped, so
            // repeated detections around one place do not pile up waypoints.
            if (worldMemory.hasNearby(suggestion.center(), suggestion.dimension(), AUTO_WAYPOINT_MERGE_RADIUS)) {
                continue;
            }
            // Added with no name and the final flag true, as onDeath does, while addWaypoint
            // passes false.
            var created = worldMemory.add(null, suggestion.inferredType(), suggestion.center(),
                    suggestion.dimension(), now, true);
            // A journey entry is made only when a waypoint was created. Its dedup key is
            // "landmark:" plus the waypoint id, which discoveryMessage maps to the generic
            // discovery text.
            created.ifPresent(waypoint -> journey.add(new JourneyEntry(now, JourneyCategory.DISCOVERY,
                    Message.of("nexus.journey.landmark_detected", waypoint.type().messageKey()),
                    waypoint.position(), waypoint.dimension(),
                    "landmark:" + waypoint.id(), JourneyCategory.DISCOVERY.basePriority())));
            // Marked dirty for each suggestion that gets past the radius check, whether or not a
            // waypoint was created.
            saveScheduler.markDirty();
        }
    }

    /**
     * Example: with 250 blocks mined and milestones 100 and 500, only "mined:100" is added. Any
     * milestone at or below the count is passed again on each later check.
     */
    private void checkCounterMilestones(long now) {
        for (long milestone : rules.minedMilestones()) {
            if (mining.blocksMined() >= milestone) {
                addMilestone(now, "mined:" + milestone,
                        Message.of("nexus.journey.mining_milestone", milestone));
            }
        }
        for (long milestone : rules.placedMilestones()) {
            if (building.blocksPlaced() >= milestone) {
                addMilestone(now, "placed:" + milestone,
                        Message.of("nexus.journey.building_milestone", milestone));
            }
        }
    }

    private void checkTravelMilestones(long now) {
        for (double milestone : rules.travelMilestonesMetres()) {
            // Blocks are compared directly against the metre values, so one block counts as one
            // metre.
            if (exploration.distanceBlocks() >= milestone) {
                // The key truncates the milestone and the title rounds it to kilometres: 2500.0
                // gives the key "travel:2500" and the title value Math.round(2.5) = 3.
                addMilestone(now, "travel:" + (long) milestone,
                        Message.of("nexus.journey.travel_milestone",
                                Math.round(milestone / 1_000.0)));
            }
        }
    }

    private void addMilestone(long now, String dedupKey, Message title) {
        // Milestone entries carry no position or dimension, only a dedup key and the category's
        // base priority.
        journey.add(new JourneyEntry(now, JourneyCategory.MILESTONE, title, null, null,
                dedupKey, JourneyCategory.MILESTONE.basePriority()));
    }

    // ---------------------------------------------------- Cross-subsystem

    private void onJourneyEntry(JourneyEntry entry) {
        // Only DISCOVERY and MILESTONE entries raise alerts, each reusing the entry's timestamp
        // and dedup key; every other category is ignored here.
        switch (entry.category()) {
            case DISCOVERY -> {
                alerts.raise(AlertType.DISCOVERY, discoveryMessage(entry), entry.timestamp(), entry.dedupKey());
            }
            case MILESTONE -> alerts.raise(AlertType.MILESTONE,
                    Message.of("nexus.alert.milestone"), entry.timestamp(), entry.dedupKey());
            default -> {
            }
        }
    }

    private static Message discoveryMessage(JourneyEntry entry) {
        // "biome:" and "structure:" keys get specific texts; all other keys, including
        // "landmark:", get the generic discovery text.
        String key = entry.dedupKey();
        if (key.startsWith("biome:")) {
            return Message.of("nexus.alert.new_biome");
        }
        if (key.startsWith("structure:")) {
            return Message.of("nexus.alert.new_structure");
        }
        return Message.of("nexus.alert.discovery");
    }

    private void onDeath(DeathRecord record) {
        // A death waypoint is added only when the record has a position, but the alert is raised
        // either way, showing "?" for an unknown position.
        if (record.hasPosition()) {
            worldMemory.add(null, WaypointType.DEATH, record.position(), record.dimension(),
                    record.timestamp(), true);
        }
        alerts.raise(AlertType.DEATH_SAVED,
                Message.of("nexus.alert.death_saved", record.hasPosition() ? record.position().shortString() : "?"),
                record.timestamp(), String.valueOf(record.timestamp()));
        saveScheduler.markDirty();
        // Saves at once instead of waiting for the scheduler; the dirty mark above keeps the save
        // pending if this write does not happen.
        save(record.timestamp());
    }

    // ---------------------------------------------------------- Persistence

    /** Writes the state unless the save is read-only. Returns whether bytes were written. */
    public boolean save(long now) {
        // Returns without writing or calling onSaved, so the scheduler stays dirty.
        if (readOnlySave) {
            logger.debug(LogCategory.DATA, "Save skipped: the file was written by a newer NEXUS.");
            return false;
        }
        Json.Node sectionRoot = Json.Node.object();
        for (Persistable section : sections) {
            SubsystemGuard guard = new SubsystemGuard("save:" + section.sectionId(), LogCategory.DATA, logger);
            // A section whose save throws is written as an empty object under its id.
            Json.Node node = guard.call(section::save, Json.Node.object());
            sectionRoot.put(section.sectionId(), node);
        }
        // Layout: schemaVersion, savedAt and the sections object keyed by section id.
        Json.Node document = Json.Node.object()
                .put("schemaVersion", MigrationManager.CURRENT_SCHEMA)
                .put("savedAt", now)
                .put("sections", sectionRoot);
        // A storage exception, or a disabled storage guard, counts as not written.
        boolean written = saveGuard.call(() -> dataStore.save(document), false);
        if (written) {
            // Only a successful write resets the scheduler; after a failed write the save stays
            // due for the next check.
            saveScheduler.onSaved(now);
        }
        return written;
    }

    /** Flushes state and closes the running session. */
    public void shutdown(long now) {
        // Shutdown without a prior start does nothing.
        if (!started) {
            return;
        }
        // The session-end event is published and the journey pruned before saving, so the event's
        // effects are saved and pruned entries are not.
        handleEvent(GameEvent.of(EventType.SESSION_END, now).build());
        journey.applyRetention(now);
        save(now);
        // Cleared after the save, so a later start will load and open a new session.
        started = false;
        logger.info(LogCategory.CORE, "NEXUS stopped. Play time this session: "
                + sessionStats.currentSessionMillis(now) / 1_000L + "s.");
    }

    // ------------------------------------------------------------ Read API

    public DashboardSnapshot dashboard(String playerName, PlayerContext context, long now) {
        // The profile is computed once and put into the snapshot.
        PlayerProfile profile = evolution.profile(now);
        // With a null context, location fields are null, numeric vitals are 0, and armor
        // durability is UNKNOWN_RATIO (-1). The journey view passes an empty category set and a
        // limit of 10.
        return new DashboardSnapshot(
                playerName,
                sessionStats.totalPlayMillis(),
                sessionStats.currentSessionMillis(now),
                context == null ? null : context.dimension(),
                context == null ? null : context.position(),
                context == null ? null : context.biome(),
                context == null ? 0.0 : context.health(),
                context == null ? 0.0 : context.maxHealth(),
                context == null ? 0 : context.food(),
                context == null ? 0 : context.armorPoints(),
                context == null ? PlayerContext.UNKNOWN_RATIO : context.armorDurabilityRatio(),
                context == null ? 0 : context.xpLevel(),
                profile,
                mining.blocksMined(),
                building.blocksPlaced(),
                exploration.distanceKilometres(),
                exploration.biomeCount(),
                exploration.structureCount(),
                exploration.dimensionCount(),
                mining.undergroundMillis(),
                combat.lifetimeKills(),
                deaths.deathCount(),
                worldMemory.size(),
                journey.entries(Set.of(), 10),
                recommendations(context, now),
                alerts.visible(now)
        );
    }

    public List<Recommendation> recommendations(PlayerContext context, long now) {
        return recommendations.recommend(context, now);
    }

    public List<Alert> visibleAlerts(long now) {
        return alerts.visible(now);
    }

    public List<JourneyEntry> timeline(Set<JourneyCategory> categories, int limit) {
        return journey.entries(categories, limit);
    }

    public PlayerProfile profile(long now) {
        return evolution.profile(now);
    }

    public Diagnostics diagnostics() {
        List<String> disabled = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Only the bus guards plus the tick and storage guards are reported; the per-section load
        // and save guards are created per call and never kept.
        List<SubsystemGuard> guards = new ArrayList<>(eventBus.guards());
        guards.add(tickGuard);
        guards.add(saveGuard);
        for (SubsystemGuard guard : guards) {
            if (guard.isDisabled()) {
                disabled.add(guard.name());
            }
            if (guard.failureCount() > 0) {
                // Example line: "tick x3: IllegalStateException: boom", which gives the name, the
                // failure count and the last error.
                errors.add(guard.name() + " x" + guard.failureCount() + ": " + guard.lastError());
            }
        }
        Runtime runtime = Runtime.getRuntime();
        return new Diagnostics(
                MigrationManager.CURRENT_SCHEMA,
                readOnlySave,
                eventBus.dispatchedCount(),
                eventBus.listenerCount(),
                journey.size(),
                journey.prunedCount(),
                worldMemory.size(),
                landmarks.trackedCells(),
                deaths.deathCount(),
                saveScheduler.saveCount(),
                dataStore.lastWriteBytes(),
                dataStore.lastWriteMillis(),
                saveScheduler.isDirty(),
                runtime.totalMemory() - runtime.freeMemory(),
                disabled,
                errors
        );
    }

    // ----------------------------------------------------- Accessors / API

    public NexusConfig config() {
        return config;
    }

    public SessionStats sessionStats() {
        return sessionStats;
    }

    public WorldMemory worldMemory() {
        return worldMemory;
    }

    public DeathTracker deathTracker() {
        return deaths;
    }

    public MiningAnalyzer miningAnalyzer() {
        return mining;
    }

    public BuildingAnalyzer buildingAnalyzer() {
        return building;
    }

    public ExplorationAnalyzer explorationAnalyzer() {
        return exploration;
    }

    public CombatAnalyzer combatAnalyzer() {
        return combat;
    }

    public JourneyManager journeyManager() {
        return journey;
    }

    public AlertManager alertManager() {
        return alerts;
    }

    public boolean isReadOnlySave() {
        return readOnlySave;
    }

    /** API helper: adds a manual waypoint and marks the save dirty. */
    public Optional<Waypoint> addWaypoint(String name, WaypointType type, Position position, String dimension, long now) {
        // Manual waypoints pass false as the final flag, unlike the landmark and death waypoints.
        Optional<Waypoint> waypoint = worldMemory.add(name, type, position, dimension, now, false);
        // The save is marked dirty only when a waypoint was actually created.
        waypoint.ifPresent(created -> saveScheduler.markDirty());
        return waypoint;
    }

    public boolean removeWaypoint(String id) {
        boolean removed = worldMemory.remove(id);
        // The save is marked dirty only when something was removed.
        if (removed) {
            saveScheduler.markDirty();
        }
        return removed;
    }
}
