package dev.nexus.evolution.fabric.mixin;

import dev.nexus.evolution.fabric.bridge.MixinHooks;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Watches player-initiated world interactions: block breaking, block placing, and entity attacks.
 *
 * <p>{@code method_2899} is hooked at {@code HEAD} so the block state can be read from the world before it is
 * removed; at {@code RETURN}, if the break succeeded, it is reported to {@link MixinHooks}. Block placement and
 * entity attacks are forwarded directly from their own head/return hooks.
 */
@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {

    /** The block state captured at HEAD of {@code method_2899}, consumed by the RETURN hook. */
    @Unique private class_2680 nexus$brokenState;

    /** The held item and the state beside the hit face, captured at HEAD of {@code method_2896}. */
    @Unique private class_1792 nexus$heldItem;
    @Unique private class_2680 nexus$besideState;

    /** Captures the state of the block being broken at the start of {@code method_2899}. */
    @Inject(method = "method_2899", at = @At("HEAD"))
    private void nexus$captureBrokenState(class_2338 pos, CallbackInfoReturnable<Boolean> info) {
        class_310 client = class_310.method_1551();
        // Read at HEAD because by RETURN the position may already hold a different state. The
        // value is null when field_1687 is null, and it is passed on as null.
        nexus$brokenState = client.field_1687 == null ? null : client.field_1687.method_8320(pos);
    }

    /** Fires when the break succeeded. */
    @Inject(method = "method_2899", at = @At("RETURN"))
    private void nexus$onBlockBroken(class_2338 pos, CallbackInfoReturnable<Boolean> info) {
        // Boolean.TRUE.equals treats a null return value as a failed break instead of throwing
        // while unboxing.
        if (Boolean.TRUE.equals(info.getReturnValue())) {
            MixinHooks.onBlockBroken(pos, nexus$brokenState);
        }
        // Cleared after every call, failed or not, so a state captured for one break is never
        // reported for a later one.
        nexus$brokenState = null;
    }

    /** Captures what is held and what stands beside the hit face before a placement uses them up. */
    @Inject(method = "method_2896", at = @At("HEAD"))
    private void nexus$captureInteraction(
            class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> info) {
        class_310 client = class_310.method_1551();
        nexus$heldItem = player.method_5998(hand).method_7909();
        // With a null hit or null field_1687 the comparison state stays null. The RETURN hook then
        // skips on the same null checks.
        nexus$besideState = client.field_1687 == null || hit == null ? null
                : client.field_1687.method_8320(hit.method_17777().method_10093(hit.method_17780()));
    }

    /** Fires when a block interaction is accepted and changed the adjacent position, reporting it as placed. */
    @Inject(method = "method_2896", at = @At("RETURN"))
    private void nexus$onInteractBlock(
            class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> info) {
        class_1269 result = info.getReturnValue();
        class_310 client = class_310.method_1551();
        // Only an accepted result counts. Because of the hit and field_1687 checks, a call that
        // captured nothing at HEAD is never reported.
        if (result != null && result.method_23665() && hit != null && client.field_1687 != null) {
            class_2338 placed = hit.method_17777().method_10093(hit.method_17780());
            // Compared by reference with the state captured at HEAD. An accepted interaction that
            // leaves the adjacent position unchanged is not reported as a placement.
            if (client.field_1687.method_8320(placed) != nexus$besideState) {
                MixinHooks.onBlockPlaced(placed, nexus$heldItem);
            }
        }
    }

    /** Fires when the player attacks an entity. */
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void nexus$onAttackEntity(class_1657 player, class_1297 target, CallbackInfo info) {
        // Runs at HEAD, so every call is forwarded regardless of what the target method then does.
        MixinHooks.onAttackEntity(target);
    }
}
