/* Stand-in for Minecraft's GameOptions (host part; not the mod). */
package net.minecraft;

/** The player's options. */
public final class class_315 {

    /** hudHidden (F1). */
    public boolean field_1842;

    class_315() {
    }
}
