package dev.nexus.evolution.config;

/** Where the HUD is anchored on screen. */
public enum HudAnchor {
    /**
     * Names are persisted by NexusConfig and matched ignoring case when read.
     */
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
