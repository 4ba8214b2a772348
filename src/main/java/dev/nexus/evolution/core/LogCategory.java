package dev.nexus.evolution.core;

/** Fixed log tags. No arbitrary tags are allowed. */
public enum LogCategory {
    CORE("NEXUS"),
    UI("NEXUS-UI"),
    DATA("NEXUS-DATA"),
    ANALYTICS("NEXUS-ANALYTICS"),
    MAP("NEXUS-MAP"),
    COMPAT("NEXUS-COMPAT");

    private final String tag;

    LogCategory(String tag) {
        this.tag = tag;
    }

    /**
     * Wraps the tag in brackets. For example, UI gives "[NEXUS-UI]".
     */
    public String tag() {
        return "[" + tag + "]";
    }
}
