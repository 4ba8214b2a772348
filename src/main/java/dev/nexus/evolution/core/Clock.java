package dev.nexus.evolution.core;

/** Time source. */
public interface Clock {

    /** Current time in milliseconds since the Unix epoch. */
    long millis();

    /**
     * Reads System.currentTimeMillis, so the value can jump if the system clock is changed.
     */
    static Clock system() {
        return System::currentTimeMillis;
    }
}
