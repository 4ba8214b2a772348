/* Stand-in for Minecraft's ClientPlayerInteractionManager (host part; not the mod). */
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.Injections;

/**
 * The player's actions on the client's world. Each action runs the mixin injections at
 * HEAD and at RETURN (with the return value).
 */
public final class class_636 {

    /** Driver: the health one attack takes off a living target. */
    public float attackDamage = 4.0f;

    private final class_310 client;

    class_636(class_310 client) {
        this.client = client;
    }

    /** Breaks the block at {@code pos}; returns whether there was one. */
    public boolean method_2899(class_2338 pos) {
        Injections.run(this, "method_2899", "HEAD", new CallbackInfoReturnable<Boolean>(null), pos);
        boolean broken = client.field_1687 != null && client.field_1687.removeBlock(pos);
        Injections.run(this, "method_2899", "RETURN", new CallbackInfoReturnable<>(broken), pos);
        return broken;
    }

    /**
     * A block that takes the click uses it; else, with a block item in {@code hand}, places one of its
     * blocks against the hit side, using it up from the stack as in survival; else passes.
     */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        Injections.run(this, "method_2896", "HEAD", new CallbackInfoReturnable<class_1269>(null), player, hand, hit);
        class_1269 result = class_1269.field_5811;
        class_1799 stack = player.method_5998(hand);
        if (client.field_1687 != null && client.field_1687.method_8320(hit.method_17777()).method_26204().takesClick) {
            result = class_1269.field_5812;
        } else if (client.field_1687 != null && !stack.method_7960() && stack.method_7909() instanceof class_1747 item) {
            client.field_1687.setBlock(hit.method_17777().method_10093(hit.method_17780()), item.method_7711());
            stack.count--;
            result = class_1269.field_5812;
        }
        Injections.run(this, "method_2896", "RETURN", new CallbackInfoReturnable<>(result), player, hand, hit);
        return result;
    }

    /** Attacks {@code target}: a living target loses {@link #attackDamage} health, dying at 0. */
    public void method_2918(class_1657 player, class_1297 target) {
        Injections.run(this, "method_2918", "HEAD", new CallbackInfo(), player, target);
        if (target instanceof class_1309 living) {
            // Minecraft's client sends the attack to the server, but health changes here at once.
            living.setHealth(Math.max(0.0f, living.method_6032() - attackDamage));
        }
        Injections.run(this, "method_2918", "RETURN", new CallbackInfo(), player, target);
    }
}
