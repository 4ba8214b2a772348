/* Stand-in for SpongePowered Mixin's @At (host part; not the mod). */
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An injection point: "HEAD" or "RETURN" in the stand-in. */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface At {

    String value();
}
