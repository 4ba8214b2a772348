package dev.nexus.evolution.fabric;

import dev.nexus.evolution.i18n.Message;
import dev.nexus.evolution.i18n.Translations;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Resolves {@link Message}s into player-facing text.
 *
 * <p>The game's language setting decides which bundled file is used (see
 * {@code /nexus/lang/} on the classpath). Strings missing from the active
 * language fall back to English; if no translations load at all, the raw key
 * is shown.</p>
 */
public final class NexusText {

    private static final String FALLBACK_LANGUAGE = "en_us";

    private static Translations fallback;
    private static Translations active;
    private static String activeLanguage = "";

    private NexusText() {
    }

    /** Builds a literal text from a resolved {@link Message}. */
    public static class_2561 of(Message message) {
        return class_2561.method_43470(resolve(message));
    }

    /** Resolves a {@link Message} to a plain string in the active language. */
    public static String resolve(Message message) {
        ensureLoaded();
        return active == null ? message.key() : active.format(message);
    }

    /** Resolves a bare key with no arguments. */
    public static String resolveKey(String key) {
        return resolve(Message.of(key));
    }

    private static void ensureLoaded() {
        String language = currentLanguage();
        // The language is compared on every call, and packs are re-read only when the game
        // language changed.
        if (active != null && language.equals(activeLanguage)) {
            return;
        }
        // The English pack is read once and kept; it is the parent of every other language.
        if (fallback == null) {
            fallback = read(FALLBACK_LANGUAGE, null);
        }
        // English reuses the fallback instance rather than reading the same file twice.
        Translations loaded = language.equals(FALLBACK_LANGUAGE)
                ? fallback
                : read(language, fallback);
        // active stays null only when no pack loaded at all; then resolve() returns the raw key.
        active = loaded != null ? loaded : fallback;
        // The language is recorded even when its file is missing, so it is not re-read on every
        // call while English is available.
        activeLanguage = language;
    }

    /** The live game language code such as "fr_fr"; English when unavailable. */
    private static String currentLanguage() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1526() == null) {
            return FALLBACK_LANGUAGE;
        }
        String code = client.method_1526().method_4669();
        // Locale.ROOT keeps the lower-casing independent of the system locale, to match file names
        // such as en_us.json.
        return code == null ? FALLBACK_LANGUAGE : code.toLowerCase(Locale.ROOT);
    }

    private static Translations read(String language, Translations parent) {
        String path = "/nexus/lang/" + language + ".json";
        try (InputStream stream = NexusText.class.getResourceAsStream(path)) {
            if (stream == null) {
                return parent; // an unsupported language is not an error
            }
            String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            return Translations.fromJson(language, json, parent);
        } catch (Exception ex) {
            // A broken translation pack must never make the mod unusable.
            return parent;
        }
    }

    // ------------------------------------------------------------------
    // Screen-facing helpers.
    // ------------------------------------------------------------------

    /** A player-facing UI text from the {@code nexus.ui.*} translation keys. */
    public static class_2561 ui(String key, Object... args) {
        // These texts are built from the key, not through resolve(), so the Translations packs are
        // not consulted here.
        return args.length == 0 ? class_2561.method_43471(key) : class_2561.method_43469(key, args);
    }

    /**
     * Converts a Minecraft registry id path ("blast_furnace") to readable
     * words ("Blast Furnace").
     */
    public static String prettyId(class_2960 identifier) {
        return identifier == null ? "" : prettyId(identifier.toString());
    }

    /** {@link #prettyId(class_2960)} for a raw stored id string. Pure string work. */
    public static String prettyId(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        // The namespace is dropped: "minecraft:blast_furnace" becomes "blast_furnace".
        String path = raw.contains(":") ? raw.substring(raw.indexOf(':') + 1) : raw;
        StringBuilder out = new StringBuilder(path.length());
        boolean capitalise = true;
        // Each '_', '/' or '.' becomes a space and capitalises the next character: "chest/oak_log"
        // gives "Chest Oak Log". Other characters keep their case, and repeated separators give
        // repeated spaces.
        for (char c : path.toCharArray()) {
            if (c == '_' || c == '/' || c == '.') {
                out.append(' ');
                capitalise = true;
            } else if (capitalise) {
                out.append(Character.toUpperCase(c));
                capitalise = false;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
