/*
 * Hooks the return of the class_418 constructor and passes its message argument to
 * MixinHooks.onDeathScreen; the hardcore flag and player are ignored.
 */
package dev.nexus.evolution.fabric.mixin;

import dev.nexus.evolution.fabric.bridge.MixinHooks;

import net.minecraft.class_2561;
import net.minecraft.class_418;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards the vanilla death message to {@link MixinHooks} when the death screen is constructed. */
@Mixin(class_418.class)
public class DeathScreenMixin {

    /**
     * RETURN on <init> runs after the constructor body has finished, so the screen is fully built
     * when the message is forwarded.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void nexus$captureDeathMessage(class_2561 message, boolean hardcore, class_746 player, CallbackInfo info) {
        MixinHooks.onDeathScreen(message);
    }
}
