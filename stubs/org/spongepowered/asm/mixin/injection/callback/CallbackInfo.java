/* Stand-in for SpongePowered Mixin's CallbackInfo (host part; not the mod). */
package org.spongepowered.asm.mixin.injection.callback;

/** Handed to an injection into a method that returns nothing. */
public class CallbackInfo {
}
