/* Stand-in for Minecraft's Hand (host part; not the mod). */
package net.minecraft;

/** The player's hands. */
public enum class_1268 {
    /** MAIN_HAND. */
    field_5808,
    /** OFF_HAND. */
    field_5810
}
