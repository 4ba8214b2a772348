/* Stand-in for Minecraft's RegistryEntry (host part; not the mod). */
package net.minecraft;

import java.util.Optional;

/** A registry entry, which may have a key. */
public final class class_6880<T> {

    private final Optional<class_5321<T>> key;

    class_6880(Optional<class_5321<T>> key) {
        this.key = key;
    }

    public Optional<class_5321<T>> method_40230() {
        return key;
    }
}
