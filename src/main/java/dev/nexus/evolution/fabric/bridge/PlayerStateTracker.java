package dev.nexus.evolution.fabric.bridge;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.event.GameEvent;
import dev.nexus.evolution.fabric.NexusRuntime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Tracks the local player's state between ticks and translates changes into
 * Nexus events. All state is capture-side only and never leaves the process
 * except as the finished events it produces.
 *
 * <p>A single tick only ever tracks cheap changes. Anything that gets compared
 * over time (dimensions, biomes, health) is remembered from the previous tick.
 * The inventory is sampled at most every
 * {@link #INVENTORY_SNAPSHOT_INTERVAL_MILLIS}, so there is no full inventory
 * scan per tick.
 */
public final class PlayerStateTracker {

    /**
     * How long a detected death waits for the death-screen message before it is
     * reported without one.
     */
    private static final long DEATH_MESSAGE_GRACE_MILLIS = 1500L;

    /** The inventory snapshot is refreshed at most this often. */
    private static final long INVENTORY_SNAPSHOT_INTERVAL_MILLIS = 2000L;

    // Values remembered from the previous tick for change detection.
    private float lastHealth = -1f;
    /**
     * -1 means no previous value, so the first tick after reset only records a baseline.
     */
    private int lastFood = -1;
    private int lastLevel = -1;
    private int lastTotalXp = -1;
    private String lastDimension;
    private String lastBiome;
    /**
     * Makes beginDeath run once per death, not on every tick spent dead.
     */
    private boolean wasDead;
    private boolean suppressNextHealthDrop;
    private boolean contextStale;

    /**
     * Stays empty until the first snapshot, so a death before then reports an empty items list.
     */
    private String inventorySnapshot = "";
    private double healthBeforeDeath = -1.0;
    private long snapshotAt;

    /** A death waiting for the death screen so it can record what killed us. */
    private boolean deathPending;
    private long deathDetectedAt;
    private Position deathPosition;
    private String deathDimension;

    /** Forgets everything. */
    public void reset() {
        lastHealth = -1f;
        lastFood = -1;
        lastLevel = -1;
        lastTotalXp = -1;
        lastDimension = null;
        lastBiome = null;
        wasDead = false;
        deathPending = false;
        // A fresh session has no cached snapshot at all, so the very first tick
        // has to build one.
        contextStale = true;
        inventorySnapshot = "";
        snapshotAt = 0L;
        healthBeforeDeath = -1.0;
        CombatWatcher.reset();
    }

    /**
     * True once after any tracked change that invalidates the cached context
     * snapshot. Reading the flag clears it.
     */
    public boolean pollContextStale() {
        // Reading clears the flag, so a second call with no new change returns false.
        boolean stale = contextStale;
        contextStale = false;
        return stale;
    }

    /**
     * Call once per game tick while Nexus is running.
     */
    public void tick(class_746 player, class_638 world, long now) {
        if (player == null || world == null) {
            return;
        }
        // Release a pending death independent of the alive branch below: a tick
        // where the player is both dead and queued for its death screen must
        // still get its chance to emit, and the early return that follows would
        // otherwise skip it.
        if (deathPending) {
            releaseDeathIfReady(now);
        }

        boolean dead = player.method_29504() || player.method_6032() <= 0;
        if (dead) {
            if (!wasDead) {
                wasDead = true;
                beginDeath(player, world, now);
            }
            // While dead no other tracking runs, so the baselines and the inventory snapshot keep
            // their last living values.
            return;
        }

        if (wasDead) {
            // Respawned: restart tracking so the respawn is not a fake transition.
            wasDead = false;
            suppressNextHealthDrop = true;
            // The cached context is out of date after a respawn.
            contextStale = true;
            // Taking the respawn health as the new baseline keeps the jump from being read as
            // damage or healing. Clearing lastBiome makes the respawn biome get reported.
            lastHealth = player.method_6032();
            lastDimension = ContextFactory.dimensionId(world);
            lastBiome = null;
        }

        // Order matters: trackDimension runs before trackHealth, so a suppression it sets covers
        // this same tick's drop.
        trackDimension(world);
        trackBiome(player, world);
        trackHealth(player);
        trackFood(player);
        trackExperience(player);
        snapshotInventory(player, now);
    }

    private void trackDimension(class_638 world) {
        String dimension = ContextFactory.dimensionId(world);
        // A missing dimension keeps the previous one, so a change is only seen between two known
        // dimensions.
        if (dimension == null) {
            return;
        }
        if (lastDimension != null && !lastDimension.equals(dimension)) {
            NexusRuntime.post(NexusRuntime.event(EventType.DIMENSION_CHANGED)
                    .subject(dimension)
                    .in(dimension)
                    .build());
            // The jump itself must not be recorded as player damage.
            suppressNextHealthDrop = true;
            // The cached context describes the old dimension.
            contextStale = true;
            // Report the first biome of the new dimension.
            lastBiome = null;
        }
        lastDimension = dimension;
    }

    private void trackBiome(class_746 player, class_638 world) {
        String biome = ContextFactory.biomeId(world, player.method_24515());
        // Fires on every biome change, not only on a first visit. The first known biome after a
        // reset or respawn is reported as well.
        if (biome != null && !biome.equals(lastBiome)) {
            lastBiome = biome;
            NexusRuntime.post(NexusRuntime.event(EventType.BIOME_DISCOVERED)
                    .subject(biome)
                    .at(new Position(player.method_23317(), player.method_23318(), player.method_23321()))
                    .in(ContextFactory.dimensionId(world))
                    .build());
        }
    }

    private void trackHealth(class_746 player) {
        float health = player.method_6032();
        // A drop is reported as the difference from the previous tick: 20 to 14 posts 6.
        if (lastHealth >= 0 && health < lastHealth) {
            if (suppressNextHealthDrop) {
                suppressNextHealthDrop = false;
            } else {
                NexusRuntime.post(NexusRuntime.event(EventType.DAMAGE_TAKEN)
                        .amount(lastHealth - health)
                        .build());
            }
        }
        if (health > lastHealth) {
            // Healing clears any pending suppression.
            suppressNextHealthDrop = false;
        }
        // Dead ticks return before this point, so PLAYER_DEATH reports the health from the tick
        // before the last living tick.
        if (lastHealth >= 0 && health > 0) {
            healthBeforeDeath = lastHealth;
        }
        // The suppression covers the transition's own tick only: a jump without a
        // drop must not swallow the next genuine hit.
        suppressNextHealthDrop = false;
        lastHealth = health;
    }

    private void trackFood(class_746 player) {
        int food = player.method_7344().method_7586();
        // The amount is the rise, so 14 to 20 posts 6. The subject is null when the hand is empty.
        if (lastFood >= 0 && food > lastFood) {
            // Food rose: the player ate. The held item is taken as what was eaten.
            NexusRuntime.post(NexusRuntime.event(EventType.ITEM_USED)
                    .subject(ContextFactory.itemId(player.method_6047()))
                    .amount(food - lastFood)
                    .build());
        }
        lastFood = food;
    }

    private void trackExperience(class_746 player) {
        int level = player.field_7520;
        // The amount is the new level, not the gain. A jump of several levels in one tick posts a
        // single event.
        if (lastLevel >= 0 && level > lastLevel) {
            NexusRuntime.post(NexusRuntime.event(EventType.LEVEL_UP)
                    .amount(level)
                    .build());
        }
        lastLevel = level;

        int total = player.field_7495;
        // A fall only moves the baseline and posts nothing.
        if (lastTotalXp >= 0 && total > lastTotalXp) {
            NexusRuntime.post(NexusRuntime.event(EventType.XP_GAINED)
                    .amount(total - lastTotalXp)
                    .build());
        }
        lastTotalXp = total;
    }

    /** Periodic, bounded inventory snapshot used as a death fallback. */
    private void snapshotInventory(class_746 player, long now) {
        // Runs at most every 2000 ms, so the items reported at death can be up to that old.
        if (now - snapshotAt < INVENTORY_SNAPSHOT_INTERVAL_MILLIS) {
            return;
        }
        snapshotAt = now;
        int size = player.method_31548().method_5439();
        List<String> ids = new ArrayList<>();
        // Keeps distinct ids in slot order, at most 64 of them, joined by commas.
        for (int i = 0; i < size && ids.size() < 64; i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            String id = ContextFactory.itemId(stack);
            if (id != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        inventorySnapshot = String.join(",", ids);
    }

    // ---- Death handling ---------------------------------------------------

    private void beginDeath(class_746 player, class_638 world, long now) {
        deathPending = true;
        deathDetectedAt = now;
        deathPosition = new Position(player.method_23317(), player.method_23318(), player.method_23321());
        deathDimension = ContextFactory.dimensionId(world);
    }

    /**
     * Emits the PLAYER_DEATH event once the death screen has had a chance to
     * provide the death message, or once the grace period has run out.
     */
    private void releaseDeathIfReady(long now) {
        // Example: a death at 10000 with no message is released on the first tick at or after
        // 11500.
        boolean expired = now - deathDetectedAt >= DEATH_MESSAGE_GRACE_MILLIS;
        if (!MixinHooks.hasDeathMessage() && !expired) {
            return;
        }
        // Cleared first so the death is posted exactly once.
        deathPending = false;
        // Still null when the grace period ran out or the message was blank.
        String cause = MixinHooks.consumeDeathMessage();

        GameEvent.Builder builder = NexusRuntime.event(EventType.PLAYER_DEATH)
                .at(deathPosition)
                .in(deathDimension)
                .meta("items", inventorySnapshot);
        if (cause != null) {
            builder.meta("cause", cause);
        }
        if (healthBeforeDeath >= 0) {
            builder.meta("healthBefore", String.valueOf(healthBeforeDeath));
        }
        NexusRuntime.post(builder.build());

        // Combat tracking does not carry across a death.
        CombatWatcher.reset();
    }
}
