/*
 * Builds a NexusCore for tests on a clock the test owns. The core's time supplier reads the public
 * now field, so a test moves time by assigning now or by calling tick. The core stores its data in
 * nexus-data.json under the given directory, logs nowhere, and is started in the constructor, so
 * callers can fire events right away. Event builders are stamped with the current now and placed
 * in the overworld. The static context helpers fill every other PlayerContext argument with fixed
 * values.
 */
package dev.nexus.evolution.core;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.journey.JourneyEntry;
import dev.nexus.evolution.journey.JourneyRules;
import dev.nexus.evolution.storage.DataStore;
import dev.nexus.evolution.storage.MigrationManager;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

/** A started core on the test's own clock, with short builders for contexts and events. */
public final class Play {

    public static final String OVERWORLD = "minecraft:overworld";

    /**
     * Read by the core's clock lambda on each call, so a change shows up at once in later events
     * and ticks.
     */
    public long now = 1_700_000_000_000L;
    public final NexusCore core;

    public Play(Path dir, NexusConfig config) {
        this(dir, config, JourneyRules.defaults());
    }

    public Play(Path dir, NexusConfig config, JourneyRules rules) {
        core = new NexusCore(config, NexusLogger.noop(), () -> now,
                new DataStore(dir.resolve("nexus-data.json"), NexusLogger.noop()),
                new MigrationManager(NexusLogger.noop()), rules);
        core.start();
    }

    public GameEvent.Builder ev(EventType type, String subject) {
        return GameEvent.of(type, now).subject(subject).in(OVERWORLD);
    }

    public void fire(GameEvent.Builder event) {
        core.handleEvent(event.build());
    }

    public void fire(EventType type, String subject, double amount) {
        fire(ev(type, subject).amount(amount));
    }

    public void tick(PlayerContext context, long advanceMillis) {
        // Time moves before the tick, so the core sees a clock that has already advanced by
        // advanceMillis.
        now += advanceMillis;
        core.tick(context, now);
    }

    public List<String> timelineKeys() {
        return core.timeline(Set.of(), 10_000).stream().map(JourneyEntry::dedupKey).toList();
    }

    public static PlayerContext at(double x, double z, String dimension, String biome) {
        return new PlayerContext(new Position(x, 64, z), dimension, biome, 20, 20, 20, 0, -1, -1, 0, 0,
                null, true, 6_000, 0);
    }

    public static PlayerContext vitals(double health, int food, double tool, double armor, double inventory,
                                       long dayTime) {
        return new PlayerContext(new Position(0, 64, 0), OVERWORLD, "minecraft:plains", health, 20, food, 0,
                armor, tool, 0, inventory, "minecraft:iron_pickaxe", true, dayTime, 0);
    }
}
