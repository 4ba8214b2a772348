package dev.nexus.evolution.core;

/**
 * Facade between the modules and the host's log output. Each module logs through this
 * interface with a fixed category instead of touching the server log directly.
 */
public interface NexusLogger {

    void info(LogCategory category, String message);

    void warn(LogCategory category, String message);

    void error(LogCategory category, String message, Throwable throwable);

    void debug(LogCategory category, String message);

    /** Discards everything. */
    static NexusLogger noop() {
        // Every method body is empty, so messages and throwables passed in are dropped. It serves
        // where a logger is required but no output is wanted.
        return new NexusLogger() {
            public void info(LogCategory c, String m) {
            }

            public void warn(LogCategory c, String m) {
            }

            public void error(LogCategory c, String m, Throwable t) {
            }

            public void debug(LogCategory c, String m) {
            }
        };
    }
}
