/* Stand-in for Minecraft's Biome (host part; not the mod). */
package net.minecraft;

/** A biome; in the stand-in only its key (see class_638) says which. */
public final class class_1959 {

    private class_1959() {
    }
}
