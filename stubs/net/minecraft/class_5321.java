/* Stand-in for Minecraft's RegistryKey (host part; not the mod). */
package net.minecraft;

/** The key of a registry entry: its id. */
public final class class_5321<T> {

    private final class_2960 value;

    class_5321(class_2960 value) {
        this.value = value;
    }

    public class_2960 method_29177() {
        return value;
    }
}
