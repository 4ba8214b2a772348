/* Stand-in for Minecraft's DefaultedRegistry (host part; not the mod). */
package net.minecraft;

import java.util.function.Function;

/** A registry; each object of the stand-in knows its own id. */
public final class class_7922<T> {

    private final Function<T, class_2960> ids;

    class_7922(Function<T, class_2960> ids) {
        this.ids = ids;
    }

    public class_2960 method_10221(T value) {
        return ids.apply(value);
    }
}
