package dev.nexus.evolution.fabric.bridge;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.event.EventType;
import dev.nexus.evolution.fabric.NexusRuntime;

import net.minecraft.class_1297;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * Static entry points called from the injected mixins.
 *
 * <p>The injected method bodies stay limited to a one-line call into this
 * class, so all classification lives in one ordinary place. Every method here
 * does nothing when the runtime is inactive.
 */
public final class MixinHooks {

    private MixinHooks() {}

    /** A block has been mined. Reports ore, crop and ordinary block mining. */
    public static void onBlockBroken(class_2338 pos, class_2680 state) {
        if (!NexusRuntime.isActive() || state == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // The id keeps its namespace, the form BlockClassifier matches against.
        String blockId = class_7923.field_41175.method_10221(state.method_26204()).toString();
        String dimension = ContextFactory.dimensionId(client.field_1687);
        Position where = new Position(pos.method_10263(), pos.method_10264(), pos.method_10260());
        String tool = ContextFactory.itemId(client.field_1724.method_6047());

        // An ore is posted as ORE_MINED instead of BLOCK_MINED, never as both. The tool meta
        // becomes an empty string when nothing is held.
        NexusRuntime.post(NexusRuntime.event(BlockClassifier.isOre(blockId)
                        ? EventType.ORE_MINED : EventType.BLOCK_MINED)
                .subject(blockId)
                .at(where)
                .in(dimension)
                .meta("tool", tool == null ? "" : tool)
                .build());

        // This check is independent of the ore check, so a crop yields both BLOCK_MINED and
        // CROP_HARVESTED.
        if (BlockClassifier.isCrop(blockId)) {
            NexusRuntime.post(NexusRuntime.event(EventType.CROP_HARVESTED)
                    .subject(blockId)
                    .at(where)
                    .in(dimension)
                    .build());
        }
    }

    /** A block has been placed. Classifies technical setups and ordinary placement. */
    public static void onBlockPlaced(class_2338 placedPos, class_1792 held) {
        if (!NexusRuntime.isActive() || held == null) {
            return;
        }
        // Only items that place a block are reported. Any other item returns without posting.
        if (!(held instanceof class_1747 blockItem)) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Only the world is needed here. The player is not read.
        if (client.field_1687 == null) {
            return;
        }
        String blockId = class_7923.field_41175.method_10221(blockItem.method_7711()).toString();
        String dimension = ContextFactory.dimensionId(client.field_1687);
        Position where = new Position(placedPos.method_10263(), placedPos.method_10264(), placedPos.method_10260());

        NexusRuntime.post(NexusRuntime.event(EventType.BLOCK_PLACED)
                .subject(blockId)
                .at(where)
                .in(dimension)
                .build());

        // A technical block yields BLOCK_PLACED first and then TECHNICAL_INTERACTION.
        if (BlockClassifier.isTechnical(blockId)) {
            NexusRuntime.post(NexusRuntime.event(EventType.TECHNICAL_INTERACTION)
                    .subject(blockId)
                    .at(where)
                    .in(dimension)
                    .build());
        }
    }

    /**
     * The player swung at an entity. Registers the target with the combat
     * watcher; whether damage was actually dealt is only known from the
     * entity's health later.
     */
    public static void onAttackEntity(class_1297 target) {
        if (!NexusRuntime.isActive() || target == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        }
        // The weapon id is null when the hand is empty. CombatWatcher posts an empty string in
        // that case.
        CombatWatcher.onAttack(target, ContextFactory.itemId(player.method_6047()));
    }

    // ---- Death-message buffer ---------------------------------------------

    /** The most recent death-screen message, held until the death is recorded. */
    private static class_2561 lastDeathMessage;

    /** The death screen has appeared. Buffers its message for the death recorder. */
    public static void onDeathScreen(class_2561 message) {
        // A later death screen replaces an unconsumed message, so only the latest one is kept.
        lastDeathMessage = message;
    }

    /**
     * Returns the buffered death-screen message, or null when none is buffered
     * or it is blank, and clears it so it can only ever be consumed once. The
     * caller decides how long it is willing to wait (see
     * {@link PlayerStateTracker#tick}); this class only stores the text.
     */
    public static String consumeDeathMessage() {
        class_2561 message = lastDeathMessage;
        if (message == null) {
            return null;
        }
        // The buffer is cleared before the blank check, so a blank message is consumed too and
        // yields null.
        lastDeathMessage = null;
        String text = message.getString();
        return (text == null || text.isBlank()) ? null : text;
    }

    /** True when a death-screen message is currently buffered and unconsumed. */
    public static boolean hasDeathMessage() {
        // Also true for a blank message, so a waiting death can be released with no cause.
        return lastDeathMessage != null;
    }
}
