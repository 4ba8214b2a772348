package dev.nexus.evolution.storage;

import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusLogger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * One world's data file. Saves are atomic: the JSON goes to a temp file that is then moved
 * into place, and the previous file is kept beside it as a backup. A primary file that cannot
 * be read is replaced by the backup on load.
 */
public final class DataStore {

    private final Path file;
    private final Path backup;
    private final Path temp;
    private final NexusLogger logger;

    private long lastWriteBytes;
    private long lastWriteMillis;

    public DataStore(Path file, NexusLogger logger) {
        this.file = file;
        this.backup = file.resolveSibling(file.getFileName() + ".bak");
        this.temp = file.resolveSibling(file.getFileName() + ".tmp");
        this.logger = logger;
    }

    /**
     * @param document    the loaded document, or null when there is none
     * @param recovered   true when it came from the backup after a corrupt primary file
     * @param unreadable  true when a file existed but nothing could be read
     */
    public record LoadResult(Json.Node document, boolean recovered, boolean unreadable) {
    }

    public LoadResult load() {
        if (!Files.exists(file) && !Files.exists(backup)) {
            return new LoadResult(null, false, false);
        }
        Json.Node primary = read(file);
        if (primary != null) {
            return new LoadResult(primary, false, false);
        }
        Json.Node fromBackup = read(backup);
        if (fromBackup != null) {
            return new LoadResult(fromBackup, true, false);
        }
        return new LoadResult(null, false, true);
    }

    private Json.Node read(Path path) {
        if (!Files.exists(path)) {
            return null;
        }
        try {
            return Json.parse(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException | Json.JsonException ex) {
            logger.warn(LogCategory.DATA, "Could not read " + path.getFileName() + ": " + ex.getMessage());
            return null;
        }
    }

    /** Writes the document; the previous file becomes the backup. Returns whether it wrote. */
    public boolean save(Json.Node document) {
        long started = System.nanoTime();
        byte[] bytes = document.write(false).getBytes(StandardCharsets.UTF_8);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(temp, bytes);
            if (Files.exists(file)) {
                Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ex) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("could not write " + file, ex);
        }
        lastWriteBytes = bytes.length;
        lastWriteMillis = (System.nanoTime() - started) / 1_000_000L;
        return true;
    }

    public long lastWriteBytes() {
        return lastWriteBytes;
    }

    /** How long the last write took. */
    public long lastWriteMillis() {
        return lastWriteMillis;
    }
}
