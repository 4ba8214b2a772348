package dev.nexus.evolution.config;

/** How much UI animation to render. */
public enum AnimationLevel {
    /** No animation at all. */
    NONE,
    /** Reduced, faster animations. */
    REDUCED,
    /** Full animation. */
    FULL
}
