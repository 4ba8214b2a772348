package dev.nexus.evolution.memory;

import java.util.Locale;

/**
 * The kind of place a {@link Waypoint} marks. Saved values that match no type are loaded
 * as {@link #CUSTOM}.
 */
public enum WaypointType {

    /** The player's home / return point. */
    HOME,

    /** A base or building site. */
    BASE,

    /** A resource-extraction site. */
    MINE,

    /** A farm or agricultural plot. */
    FARM,

    /** A village or trading site. */
    VILLAGE,

    /** A portal worth remembering. */
    PORTAL,

    /** Where the player died. */
    DEATH,

    /** Anything that fits no other category. */
    CUSTOM;

    /** The message key for this type, e.g. {@code nexus.waypoint.home}. */
    public String messageKey() {
        // Locale.ROOT keeps the key independent of the default locale. Renaming a constant changes
        // its key, and saved waypoints of that type then load as CUSTOM.
        return "nexus.waypoint." + name().toLowerCase(Locale.ROOT);
    }
}
