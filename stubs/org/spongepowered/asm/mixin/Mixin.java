/* Stand-in for SpongePowered Mixin's @Mixin (host part; not the mod). */
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a mixin class and names the classes it is applied to. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mixin {

    /**
     * Required here; in Mixin it defaults to empty.
     */
    Class<?>[] value();
}
