package dev.nexus.evolution.storage;

import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusLogger;

/**
 * Brings a loaded document to the current schema. A document written by a newer NEXUS is
 * kept as it is and opened read-only, so this version never overwrites what it cannot read.
 */
public final class MigrationManager {

    public static final int CURRENT_SCHEMA = 1;

    private final NexusLogger logger;

    public MigrationManager(NexusLogger logger) {
        this.logger = logger;
    }

    public record Result(Json.Node document, boolean readOnly) {
    }

    public Result migrate(Json.Node document) {
        if (document == null || !document.isObject()) {
            return new Result(Json.Node.object()
                    .put("schemaVersion", CURRENT_SCHEMA)
                    .put("sections", Json.Node.object()), false);
        }
        int version = document.optInt("schemaVersion", CURRENT_SCHEMA);
        if (version > CURRENT_SCHEMA) {
            logger.warn(LogCategory.DATA, "The data file has schema " + version
                    + ", newer than this NEXUS (" + CURRENT_SCHEMA + "); it is opened read-only.");
            return new Result(document, true);
        }
        return new Result(document, false);
    }
}
