package dev.nexus.evolution.journey;

/** The kinds of meaningful moment recorded in the player journey. */
public enum JourneyCategory {
    DISCOVERY(70), PROGRESSION(60), COMBAT(40), EXPLORATION(50),
    CONSTRUCTION(30), DEATH(90), MILESTONE(80);

    private final int basePriority;

    JourneyCategory(int basePriority) {
        this.basePriority = basePriority;
    }

    /** Higher-priority categories are never pruned before lower ones. */
    public int basePriority() {
        return basePriority;
    }

    public String messageKey() {
        // DEATH yields "nexus.category.death"; Locale.ROOT keeps the lowercase form the same
        // whatever the default locale.
        return "nexus.category." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
