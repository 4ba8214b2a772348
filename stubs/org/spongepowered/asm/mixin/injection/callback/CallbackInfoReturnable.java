/* Stand-in for SpongePowered Mixin's CallbackInfoReturnable (host part; not the mod). */
package org.spongepowered.asm.mixin.injection.callback;

/** Handed to an injection into a method that returns a value; at HEAD the value is null. */
public final class CallbackInfoReturnable<R> extends CallbackInfo {

    /**
     * Fixed here; Mixin's setReturnValue can replace it.
     */
    private final R returnValue;

    public CallbackInfoReturnable(R returnValue) {
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }
}
