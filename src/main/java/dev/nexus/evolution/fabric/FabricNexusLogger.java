/*
 * Adapts the core's logging interface onto one SLF4J logger named NEXUS, and puts the category's
 * tag before every message. Debug output depends on the shared config object.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Bridges the core's {@link NexusLogger} to the Fabric (SLF4J) logger. */
public final class FabricNexusLogger implements NexusLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger("NEXUS");

    private final NexusConfig config;

    public FabricNexusLogger(NexusConfig config) {
        this.config = config;
    }

    @Override
    public void info(LogCategory category, String message) {
        LOGGER.info("{} {}", category.tag(), message);
    }

    @Override
    public void warn(LogCategory category, String message) {
        LOGGER.warn("{} {}", category.tag(), message);
    }

    @Override
    public void error(LogCategory category, String message, Throwable throwable) {
        // The Throwable comes after the two placeholders' arguments, so SLF4J logs it with its
        // stack trace instead of formatting it into the text.
        LOGGER.error("{} {}", category.tag(), message, throwable);
    }

    @Override
    public void debug(LogCategory category, String message) {
        // debugMode is read on every call, so a change to the shared config takes effect at once.
        // Debug lines go out at info level with a [debug] marker.
        if (config.debugMode) {
            LOGGER.info("{} [debug] {}", category.tag(), message);
        }
    }
}
