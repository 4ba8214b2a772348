/* Stand-in for Minecraft's ActionResult (host part; not the mod). */
package net.minecraft;

/** The result of an interaction. */
public enum class_1269 {
    /** SUCCESS. */
    field_5812,
    /** PASS. */
    field_5811;

    public boolean method_23665() {
        return this == field_5812;
    }
}
