/* Stand-in for Minecraft's PlayerListEntry (host part; not the mod). */
package net.minecraft;

/** One player in the player list. */
public final class class_640 {

    /** Driver: the latency the server reports, in ms. */
    public int latency;

    class_640() {
    }

    public int method_2959() {
        return latency;
    }
}
