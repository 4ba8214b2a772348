package dev.nexus.evolution.profile;

import java.util.Locale;

/** The behavioural axes we measure. */
public enum Archetype {
    COMBAT,
    MINING,
    EXPLORATION,
    BUILDING,
    FARMING,
    SURVIVAL,
    TECHNICAL;

    /** Translation key for the archetype's display name. */
    public String messageKey() {
        // Locale.ROOT keeps keys the same under any default locale, so COMBAT always gives
        // nexus.archetype.combat.
        return "nexus.archetype." + name().toLowerCase(Locale.ROOT);
    }
}
