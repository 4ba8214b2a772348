package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.storage.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes the client-side {@code config/nexus/config.json}.
 *
 * <p>Saves are atomic: the JSON is written to a temp file and then moved into
 * place, so a crash mid-save never leaves a truncated config.</p>
 */
public final class ConfigIo {

    private ConfigIo() {
    }

    public static Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve(Nexus.MOD_ID);
    }

    public static Path configFile() {
        return configDirectory().resolve("config.json");
    }

    /** Loads the config, or fresh defaults if it does not exist yet. */
    public static NexusConfig load() {
        Path file = configFile();
        if (!Files.exists(file)) {
            // Defaults go through validate() too, so a missing file yields the same normalised
            // form as a loaded one.
            return new NexusConfig().validate();
        }
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            return NexusConfig.fromJson(Json.parse(text));
        } catch (IOException | Json.JsonException ex) {
            // A corrupt config must never stop the game. Keep it on disk for
            // the player to inspect, and start from safe defaults.
            quarantine(file);
            return new NexusConfig().validate();
        }
    }

    private static void quarantine(Path file) {
        try {
            // Moving the bad file aside lets the next load() start from defaults instead of
            // failing again; REPLACE_EXISTING lets a newer bad file replace an older one.
            Files.move(file, file.resolveSibling("config.json.invalid"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // Nothing more to do; load() falls back to defaults regardless.
        }
    }

    /** Atomically persists {@code config}. Returns {@code false} on I/O failure. */
    public static boolean save(NexusConfig config) {
        try {
            Files.createDirectories(configDirectory());
            Path target = configFile();
            // The temp file sits beside the target, and a leftover from an earlier failed save is
            // overwritten.
            Path temp = target.resolveSibling("config.json.tmp");
            // What reaches disk is always the validated form of the config.
            Files.writeString(temp, config.validate().toJson().write(true),
                    StandardCharsets.UTF_8);
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }
}
