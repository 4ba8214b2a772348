/*
 * Listens for game events and turns the ones that qualify into journey entries, kept in an
 * insertion-ordered list capped by config. One-time moments first pass the permanent key set
 * firsts. Every candidate then passes a per-key time throttle held in lastSeen. Accepted entries
 * are appended, the list is pruned to the cap, and the entry listener is notified. Saving writes
 * the entries and firsts, and loading rebuilds lastSeen from the loaded entries.
 */
package dev.nexus.evolution.journey;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.Persistable;
import dev.nexus.evolution.event.EventListener;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Converts significant {@link GameEvent}s into readable {@link JourneyEntry}s,
 * with deduplication, per-key throttling and bounded retention.
 */
public final class JourneyManager implements EventListener, Persistable {

    public static final String SECTION = "journey";

    private final NexusConfig config;
    private final JourneyRules rules;
    private final List<JourneyEntry> entries = new ArrayList<>();
    /**
     * Keys are only removed by load, so within a session each key gets through record or add once.
     */
    private final Set<String> firsts = new HashSet<>();
    /**
     * Timestamp of the last accepted entry per dedup key, used for throttling. It is not saved;
     * load rebuilds it from the entries.
     */
    private final Map<String, Long> lastSeen = new HashMap<>();
    /**
     * A no-op default lets recordAlways call the listener without a null check.
     */
    private Consumer<JourneyEntry> entryListener = entry -> { };
    /**
     * Counts entries evicted by prune only. It is not saved, not reset by load, and retention
     * removals do not add to it.
     */
    private int prunedCount;

    public JourneyManager(NexusConfig config, JourneyRules rules) {
        this.config = config;
        this.rules = rules;
    }

    /**
     * Passing null restores the no-op listener.
     */
    public void setEntryListener(Consumer<JourneyEntry> listener) {
        this.entryListener = listener == null ? entry -> { } : listener;
    }

    @Override
    public void onEvent(GameEvent event) {
        // While tracking is off every event is ignored, deaths included.
        if (!config.timelineTrackingEnabled) {
            return;
        }
        switch (event.type()) {
            case SESSION_START -> {
                // Recorded only for an empty journey, and the fixed "spawn" key also stops it
                // being recorded twice.
                if (entries.isEmpty()) {
                    record(event, JourneyCategory.PROGRESSION, "spawn",
                            Message.of("nexus.journey.spawn"));
                }
            }
            // Crafting and picking up share the "item:" key, so whichever comes first for an item
            // records it and the other is deduplicated.
            case ITEM_CRAFTED, ITEM_PICKED_UP -> {
                if (event.hasSubject() && rules.significantItems().contains(event.subject())) {
                    record(event, JourneyCategory.PROGRESSION, "item:" + event.subject(),
                            Message.of("nexus.journey.first_item", event.subject()));
                }
            }
            case BLOCK_MINED -> {
                if (event.hasSubject() && rules.significantBlocks().contains(event.subject())) {
                    record(event, JourneyCategory.PROGRESSION, "block:" + event.subject(),
                            Message.of("nexus.journey.first_block", event.subject()));
                }
            }
            // Every ore subject qualifies here. Its "ore:" key is separate from "block:", so the
            // same block id can be recorded under both.
            case ORE_MINED -> {
                if (event.hasSubject()) {
                    record(event, JourneyCategory.DISCOVERY, "ore:" + event.subject(),
                            Message.of("nexus.journey.first_block", event.subject()));
                }
            }
            case BIOME_DISCOVERED -> {
                if (event.hasSubject()) {
                    record(event, JourneyCategory.DISCOVERY, "biome:" + event.subject(),
                            Message.of("nexus.journey.biome_discovered", event.subject()));
                }
            }
            case STRUCTURE_DISCOVERED -> {
                if (event.hasSubject()) {
                    record(event, JourneyCategory.DISCOVERY, "structure:" + event.subject(),
                            Message.of("nexus.journey.structure_discovered", event.subject()));
                }
            }
            case DIMENSION_CHANGED -> {
                // Prefers the subject and otherwise uses the event's dimension; a subject
                // "minecraft:the_nether" gives the key "dimension:minecraft:the_nether".
                String dimension = event.hasSubject() ? event.subject() : event.dimension();
                if (dimension != null) {
                    record(event, JourneyCategory.EXPLORATION, "dimension:" + dimension,
                            Message.of("nexus.journey.dimension_entered", dimension));
                }
            }
            case MOB_KILLED -> {
                if (event.hasSubject() && rules.bossEntities().contains(event.subject())) {
                    record(event, JourneyCategory.MILESTONE, "boss:" + event.subject(),
                            Message.of("nexus.journey.boss_defeated", event.subject()));
                }
            }
            case ADVANCEMENT -> {
                if (event.hasSubject()) {
                    record(event, JourneyCategory.MILESTONE, "advancement:" + event.subject(),
                            Message.of("nexus.journey.advancement", event.subject()));
                }
            }
            case LEVEL_UP -> {
                // The amount is rounded, so 9.6 becomes 10 and matches the milestone 10, while a
                // level of 11 records nothing.
                int level = (int) Math.round(event.amount());
                for (int milestone : rules.levelMilestones()) {
                    if (level == milestone) {
                        record(event, JourneyCategory.MILESTONE, "level:" + milestone,
                                Message.of("nexus.journey.level_milestone", milestone));
                        return;
                    }
                }
            }
            case PLAYER_DEATH -> {
                // Deaths are always worth remembering individually.
                recordAlways(new JourneyEntry(event.timestamp(), JourneyCategory.DEATH,
                        Message.of("nexus.journey.death", event.meta("cause", "?")),
                        event.position(), event.dimension(), "death:" + event.timestamp(),
                        JourneyCategory.DEATH.basePriority()));
            }
            default -> { }
        }
    }

    /** Firsts are recorded at most once per dedup key. */
    private void record(GameEvent event, JourneyCategory category, String dedupKey, Message title) {
        // Set.add both tests and claims the key. The key stays claimed even when recordAlways then
        // drops the entry inside the duplicate window.
        if (!firsts.add(dedupKey)) {
            return;
        }
        recordAlways(new JourneyEntry(event.timestamp(), category, title,
                event.position(), event.dimension(), dedupKey, category.basePriority()));
    }

    /** Records an arbitrary entry, at most once per dedup key. */
    public void add(JourneyEntry entry) {
        // Checks the tracking flag itself because this entry point does not go through onEvent.
        if (!config.timelineTrackingEnabled || entry == null) {
            return;
        }
        if (firsts.contains(entry.dedupKey())) {
            return;
        }
        firsts.add(entry.dedupKey());
        recordAlways(entry);
    }

    private void recordAlways(JourneyEntry entry) {
        Long previous = lastSeen.get(entry.dedupKey());
        // With a window of 60000 and a previous entry at 1000, an entry at 30000 (difference
        // 29000) is dropped and one at 61000 is kept.
        if (previous != null && entry.timestamp() - previous < config.journeyDuplicateWindowMillis) {
            return;
        }
        // Only accepted entries update the stamp, so the window is measured from the last kept
        // entry.
        lastSeen.put(entry.dedupKey(), entry.timestamp());
        entries.add(entry);
        // Pruning runs before the listener, so a new entry with the lowest priority of all can be
        // evicted and still be passed to the listener.
        prune();
        entryListener.accept(entry);
    }

    /** Evicts the lowest-priority, oldest entries beyond the cap. */
    private void prune() {
        // A cap of 500 with 501 entries gives an excess of 1.
        int excess = entries.size() - config.maxTimelineEvents;
        if (excess <= 0) {
            return;
        }
        // The copy is sorted lowest priority first, then oldest within a priority, and the list
        // itself keeps its order. A COMBAT entry (40) goes before a DEATH entry (90) whatever
        // their ages.
        List<JourneyEntry> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator
                .comparingInt(JourneyEntry::priority)
                .thenComparingLong(JourneyEntry::timestamp));
        for (int i = 0; i < excess; i++) {
            // remove(Object) uses record equality and removes the first equal element, scanning
            // the list on each call.
            entries.remove(sorted.get(i));
            prunedCount++;
        }
    }

    /** The most recent entries, newest first, optionally filtered by category. */
    public List<JourneyEntry> entries(Set<JourneyCategory> categories, int limit) {
        List<JourneyEntry> result = new ArrayList<>();
        // Walks from the end so newer entries are taken first, and stops once limit entries match.
        // A limit of zero or less returns an empty list, and null or empty categories match
        // everything.
        for (int i = entries.size() - 1; i >= 0 && result.size() < limit; i--) {
            JourneyEntry entry = entries.get(i);
            if (categories == null || categories.isEmpty() || categories.contains(entry.category())) {
                result.add(entry);
            }
        }
        // Re-sorts by timestamp because entries passed to add can arrive out of timestamp order.
        // List.sort is stable, so equal timestamps keep their walk order.
        result.sort(Comparator.comparingLong(JourneyEntry::timestamp).reversed());
        return result;
    }

    public int size() {
        return entries.size();
    }

    public int prunedCount() {
        return prunedCount;
    }

    /** Applies the retention policy; returns the number of removed entries. */
    public int applyRetention(long now) {
        if (config.dataRetentionDays <= 0) {
            return 0;
        }
        // Converts days to milliseconds; 30 days puts the cutoff 2,592,000,000 ms before now.
        long cutoff = now - config.dataRetentionDays * 86_400_000L;
        int before = entries.size();
        // MILESTONE entries survive at any age. firsts and lastSeen are left untouched, so removed
        // moments are not recorded again.
        entries.removeIf(entry -> entry.timestamp() < cutoff
                && entry.category() != JourneyCategory.MILESTONE);
        return before - entries.size();
    }

    @Override
    public String sectionId() {
        return SECTION;
    }

    @Override
    public Json.Node save() {
        // Only entries and firsts are written; lastSeen and prunedCount are not.
        Json.Node list = Json.Node.array();
        for (JourneyEntry entry : entries) {
            list.add(entry.save());
        }
        Json.Node seen = Json.Node.array();
        for (String key : firsts) {
            seen.add(key);
        }
        return Json.Node.object().put("entries", list).put("firsts", seen);
    }

    @Override
    public void load(Json.Node section) {
        // State is cleared first, so a null or malformed section leaves an empty journey.
        entries.clear();
        firsts.clear();
        lastSeen.clear();
        if (section == null || !section.isObject()) {
            return;
        }
        for (Json.Node node : section.get("entries").items()) {
            JourneyEntry entry = JourneyEntry.load(node);
            if (entry != null) {
                entries.add(entry);
                // When saved entries share a key, the later one in file order sets the throttle
                // stamp.
                lastSeen.put(entry.dedupKey(), entry.timestamp());
            }
        }
        for (Json.Node node : section.get("firsts").items()) {
            String key = node.asString(null);
            if (key != null) {
                firsts.add(key);
            }
        }
        // Restores timestamp order, so entries() sees the newest entries first when it walks from
        // the end.
        entries.sort(Comparator.comparingLong(JourneyEntry::timestamp));
    }
}
