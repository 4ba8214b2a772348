/*
 * Builds small catalogs in memory or from JSON and checks how format fills placeholders,
 * translates key-like arguments and falls back to a second catalog.
 */
package dev.nexus.evolution.i18n;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Rendering a message: placeholders, nested keys, the fallback language and missing keys. */
class TranslationsTest {

    @Test
    void placeholdersTakeTheirArgumentsAndEscapesStayLiteral() {
        // With x and y: %2 and %1 swap them, %% gives one percent sign, %3 has no argument and
        // becomes empty, and a lone % or %x stays as written.
        Translations t = Translations.of("en_us", Map.of(
                "a", "%2 before %1 at 100%% (%3) 50% %x",
                "nine", "%9%1%"));
        assertEquals("y before x at 100% () 50% %x", t.format(Message.of("a", "x", "y")));
        // Placeholders take one digit, so with nine arguments %9 gives 9 and %1 gives 1, and the
        // trailing % stays: 91%.
        assertEquals("91%", t.format(Message.of("nine", 1, 2, 3, 4, 5, 6, 7, 8, 9)));
    }

    @Test
    void argumentsThatAreKnownNexusKeysAreTranslatedFirst() {
        // An argument is translated only if it starts with nexus. and exists in the catalog;
        // nexus.waypoint.farm is missing and waypoint.farm lacks the prefix, so both pass through
        // unchanged.
        Translations t = Translations.of("en_us", Map.of(
                "nexus.journey.landmark_detected", "Landmark detected: %1",
                "nexus.waypoint.mine", "Mine",
                "waypoint.farm", "Farm"));
        assertEquals("Landmark detected: Mine",
                t.format(Message.of("nexus.journey.landmark_detected", "nexus.waypoint.mine")));
        assertEquals("Landmark detected: nexus.waypoint.farm",
                t.format(Message.of("nexus.journey.landmark_detected", "nexus.waypoint.farm")));
        assertEquals("Landmark detected: waypoint.farm",
                t.format(Message.of("nexus.journey.landmark_detected", "waypoint.farm")));
    }

    @Test
    void untranslatedKeysComeFromTheFallbackAndUnknownKeysShowVerbatim() {
        Translations english = Translations.fromJson("en_us",
                "{\"nexus.hello\": \"Hello %1\", \"nexus.only\": \"Only English\", \"nexus.world\": \"world\"}", null);
        // German lacks nexus.only and nexus.world, so both come from English, the argument too; a
        // key found nowhere prints as the key itself, with its argument dropped.
        Translations german = Translations.fromJson("de_de", "{\"nexus.hello\": \"Hallo %1\"}", english);
        assertEquals("Hallo world", german.format(Message.of("nexus.hello", "nexus.world")));
        assertEquals("Only English", german.format(Message.of("nexus.only")));
        assertEquals("nexus.missing", german.format(Message.of("nexus.missing", "x")));
    }
}
