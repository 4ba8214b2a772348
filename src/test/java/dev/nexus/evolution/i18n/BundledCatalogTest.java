/*
 * Loads the bundled English catalog from the classpath and checks that every key from
 * MessageKeys.all() and the message keys of the archetype, journey category and waypoint type
 * enums is present and renders without leftover nexus. text.
 */
package dev.nexus.evolution.i18n;

import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.profile.Archetype;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The catalog that NexusText reads holds every key the core and the enums emit. */
class BundledCatalogTest {

    @Test
    void everyEmittedKeyResolvesInTheBundledCatalog() throws Exception {
        Translations catalog;
        // Null is passed as the fallback, so a key can resolve only in this file.
        try (InputStream stream = BundledCatalogTest.class.getResourceAsStream("/nexus/lang/en_us.json")) {
            catalog = Translations.fromJson("en_us", new String(stream.readAllBytes(), StandardCharsets.UTF_8), null);
        }
        List<String> keys = new ArrayList<>(MessageKeys.all());
        for (Archetype archetype : Archetype.values()) {
            keys.add(archetype.messageKey());
        }
        for (JourneyCategory category : JourneyCategory.values()) {
            keys.add(category.messageKey());
        }
        for (WaypointType type : WaypointType.values()) {
            keys.add(type.messageKey());
        }
        for (String key : keys) {
            assertTrue(catalog.contains(key), key);
            // Formatting with two plain arguments must not leave nexus. in the output, which would
            // mean the key or something its template refers to came out verbatim.
            assertTrue(!catalog.format(Message.of(key, "a", "b")).contains("nexus."), key);
        }
    }
}
