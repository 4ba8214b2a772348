package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Clock;
import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.NexusLogger;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.journey.JourneyRules;
import dev.nexus.evolution.storage.DataStore;
import dev.nexus.evolution.storage.MigrationManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.class_310;

/**
 * Owns the live {@link NexusCore} for the currently joined world.
 *
 * <p>Exactly one core exists at a time, bound to one {@link WorldIdentity}.
 * Failures while starting or stopping the core are logged and absorbed.</p>
 */
public final class NexusRuntime {

    /**
     * The config is loaded once, on first use of this class. Settings changes mutate this same
     * instance, and saveConfig() persists it.
     */
    private static final NexusConfig CONFIG = ConfigIo.load();
    /**
     * The logger shares CONFIG, so a debugMode change reaches it without rebuilding.
     */
    private static final NexusLogger LOGGER = new FabricNexusLogger(CONFIG);

    private static NexusCore core;
    private static WorldIdentity identity;

    private NexusRuntime() {
    }

    public static NexusConfig config() {
        return CONFIG;
    }

    public static NexusLogger logger() {
        return LOGGER;
    }

    public static NexusCore core() {
        return core;
    }

    public static boolean isActive() {
        // Both must hold; core() alone does not reflect the enabled flag.
        return core != null && CONFIG.enabled;
    }

    public static WorldIdentity identity() {
        return identity;
    }

    public static boolean isFirstLaunch() {
        return !CONFIG.welcomeCompleted;
    }

    /** Persists the config after an in-game settings change. */
    public static void saveConfig() {
        ConfigIo.save(CONFIG);
    }

    /** Starts tracking for a freshly joined world. */
    public static void onJoinWorld(class_310 client) {
        WorldIdentity joining = WorldIdentity.of(client);
        // Rejoining the same world key keeps the running core instead of restarting it.
        if (core != null && identity != null && identity.key().equals(joining.key())) {
            LOGGER.debug(LogCategory.CORE, "Already tracking this world; join ignored.");
            return;
        }
        if (core != null) {
            // For a different world, the previous core is persisted and dropped before anything
            // new starts.
            onLeaveWorld();
        }
        // This is checked after the old core is stopped, so a disabled config never leaves the
        // previous world's core running.
        if (!CONFIG.enabled) {
            LOGGER.info(LogCategory.CORE, "NEXUS is disabled in the config; not tracking this world.");
            return;
        }
        try {
            // identity is assigned first because writeProfileLabel() reads it.
            identity = joining;
            Files.createDirectories(identity.profileDirectory());
            writeProfileLabel();
            core = new NexusCore(CONFIG, LOGGER, Clock.system(),
                    new DataStore(identity.dataFile(), LOGGER),
                    new MigrationManager(LOGGER), JourneyRules.defaults());
            core.start();
        } catch (Exception ex) {
            LOGGER.error(LogCategory.CORE, "Could not start NEXUS for this world.", ex);
            // With core null, post() and the tick loop treat this world as untracked.
            core = null;
        }
    }

    /**
     * Writes a small {@code world.txt} next to each profile's data so a
     * profile folder is identifiable by a human even though it is named by a
     * hash. Best-effort: I/O failures are swallowed.
     */
    private static void writeProfileLabel() {
        try {
            Files.writeString(identity.profileDirectory().resolve("world.txt"),
                    identity.displayName() + System.lineSeparator(),
                    StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Never worth blocking a join over.
        }
    }

    /** Persists and drops the core. */
    public static void onLeaveWorld() {
        if (core == null) {
            return;
        }
        try {
            core.shutdown(System.currentTimeMillis());
        } catch (Exception ex) {
            LOGGER.error(LogCategory.CORE, "NEXUS did not shut down cleanly.", ex);
        } finally {
            // Clearing in finally means a failed shutdown still leaves no core behind, and the
            // next join starts fresh.
            core = null;
            identity = null;
        }
    }

    /** Forwards an event to the active core, if any. */
    public static void post(GameEvent event) {
        // The core is copied to a local so the check and the call use the same reference.
        NexusCore active = core;
        if (active != null && CONFIG.enabled) {
            active.handleEvent(event);
        }
    }

    /** Convenience factory for events stamped with the current time. */
    public static GameEvent.Builder event(EventType type) {
        return GameEvent.of(type, System.currentTimeMillis());
    }
}
