package dev.nexus.evolution.alert;

/**
 * What kind of alert this is. {@link #severity()} drives ordering on screen so
 * a death-save outranks a milestone toast.
 */
public enum AlertType {

    LOW_HEALTH(100),
    LOW_FOOD(90),
    TOOL_BREAKING(80),
    LOW_ARMOR(70),
    INVENTORY_FULL(60),
    /**
     * Ordering uses severity, not declaration order. DEATH_SAVED (85) shows above TOOL_BREAKING
     * and below LOW_FOOD.
     */
    DEATH_SAVED(85),
    MILESTONE(50),
    DISCOVERY(40);

    private final int severity;

    AlertType(int severity) {
        this.severity = severity;
    }

    public int severity() {
        return severity;
    }
}
