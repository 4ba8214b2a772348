package dev.nexus.evolution.fabric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_642;

/**
 * Derives a stable identity for the currently joined world or server.
 *
 * <p>Each world keeps its own data file. Single-player saves are keyed by
 * their resolved on-disk path; multiplayer servers by their address. The
 * identity string is hashed before it is used as a file name.</p>
 */
public record WorldIdentity(String key, String displayName, boolean singlePlayer) {

    private static final String UNKNOWN = "unknown";

    /** Reads the current identity from live Minecraft state. */
    public static WorldIdentity of(class_310 client) {
        // Single-player is keyed by save path, not by name, so two saves with the same name keep
        // separate profiles.
        if (client.method_1542() && client.method_1576() != null) {
            Path save = client.method_1576().method_27050(class_5218.field_24188);
            // The path is made absolute and normalised, so the same folder reached by different
            // relative paths hashes the same.
            String path = save == null ? UNKNOWN : save.toAbsolutePath().normalize().toString();
            String name = client.method_1576().method_27728() == null
                    ? UNKNOWN
                    : client.method_1576().method_27728().method_150();
            return new WorldIdentity("sp-" + hash(path), name, true);
        }
        class_642 server = client.method_1558();
        if (server != null) {
            // The prefixes keep single-player, realm and multiplayer keys apart even if two hashes
            // coincide.
            String prefix = server.method_52811() ? "realm-" : "mp-";
            // The address is lower-cased, so addresses differing only in case share one profile.
            String address = server.field_3761 == null ? UNKNOWN : server.field_3761.toLowerCase(Locale.ROOT);
            return new WorldIdentity(prefix + hash(address),
                    server.field_3752 == null ? address : server.field_3752, false);
        }
        // Connected, but to something we cannot identify.
        return new WorldIdentity("session-" + UNKNOWN, UNKNOWN, false);
    }

    /** The first 64 bits of the value's SHA-256 digest, hex-encoded. */
    private static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(16);
            // Eight bytes give 16 hex characters. %02x prints a negative byte as two digits, e.g.
            // -1 as "ff".
            for (int i = 0; i < 8; i++) {
                out.append(String.format("%02x", bytes[i]));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Degrade to a non-cryptographic hash rather than refuse to
            // identify the world.
            return Integer.toHexString(value.hashCode());
        }
    }

    /** Directory that holds this world's data, e.g. {@code config/nexus/worlds/<key>/}. */
    public Path profileDirectory() {
        // The key becomes a folder name, e.g. config/nexus/worlds/sp-<16 hex chars>.
        return ConfigIo.configDirectory().resolve("worlds").resolve(key);
    }

    /** This world's knowledge file inside {@link #profileDirectory()}. */
    public Path dataFile() {
        return profileDirectory().resolve("nexus-data.json");
    }
}
