package dev.nexus.evolution.core;

import java.util.function.Supplier;

/**
 * Isolates a subsystem so that a failure in one analyzer never takes the mod down with it:
 * exceptions are caught, the first one is logged, and the subsystem is disabled after repeated failures.
 */
public final class SubsystemGuard {

    /**
     * Failures count for the guard's lifetime and a success never resets them, so five scattered
     * failures disable it just like five in a row.
     */
    public static final int FAILURE_LIMIT = 5;

    private final String name;
    private final LogCategory category;
    private final NexusLogger logger;

    private int failures;
    private boolean disabled;
    private String lastError = "";

    public SubsystemGuard(String name, LogCategory category, NexusLogger logger) {
        this.name = name;
        this.category = category;
        this.logger = logger;
    }

    /** Runs the action unless the subsystem is disabled. Returns whether it succeeded. */
    public boolean run(Runnable action) {
        // Once disabled, the action never runs again; nothing clears the flag.
        if (disabled) {
            return false;
        }
        try {
            action.run();
            return true;
        } catch (Throwable t) {
            recordFailure(t);
            return false;
        }
    }

    /** Calls the action unless disabled; on failure returns {@code fallback}. */
    public <T> T call(Supplier<T> action, T fallback) {
        if (disabled) {
            return fallback;
        }
        try {
            return action.get();
        } catch (Throwable t) {
            recordFailure(t);
            return fallback;
        }
    }

    private void recordFailure(Throwable t) {
        failures++;
        lastError = t.getClass().getSimpleName() + ": " + t.getMessage();
        // Only the first failure is logged with its stack trace. The disable warning appears once,
        // since a disabled guard no longer records failures.
        if (failures == 1) {
            logger.error(category, name + " failed and was isolated: " + lastError, t);
        }
        if (failures >= FAILURE_LIMIT) {
            disabled = true;
            logger.warn(category, name + " disabled after " + failures + " failures; other subsystems keep running.");
        }
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int failureCount() {
        return failures;
    }

    public String lastError() {
        return lastError;
    }

    public String name() {
        return name;
    }
}
