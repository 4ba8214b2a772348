/*
 * Checks the Json parser and writer on two paths: a tree with escapes, numbers, booleans and
 * nesting must survive writing and reparsing, and malformed text must throw JsonException.
 */
package dev.nexus.evolution.storage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonTest {

    @Test
    void nestedObjectsAndArraysRoundTrip() {
        Json.Node original = Json.Node.object()
                .put("name", "a \"quoted\"\\ line\nnext")
                .put("count", 12L)
                .put("ratio", 0.25)
                .put("on", true)
                .put("list", Json.Node.array().add("x").add(Json.Node.object().put("deep", -3)))
                .put("empty", Json.Node.object());
        // Both the compact and the pretty form must parse back to the same tree.
        for (boolean pretty : new boolean[] {false, true}) {
            Json.Node read = Json.parse(original.write(pretty));
            // Compact text is the yardstick, so pretty output may differ only in whitespace.
            assertEquals(original.write(false), read.write(false));
            assertEquals("a \"quoted\"\\ line\nnext", read.optString("name", null));
            assertEquals(12L, read.optLong("count", 0));
            assertEquals(0.25, read.optDouble("ratio", 0));
            assertTrue(read.optBoolean("on", false));
            assertEquals("x", read.get("list").items().get(0).asString(null));
            assertEquals(-3, read.get("list").items().get(1).optInt("deep", 0));
        }
        // A missing key gives a node, not null, since the calls below are made on it; that node is
        // not an object, has no items and answers with the caller's fallback.
        Json.Node missing = Json.parse("{}").get("nothing");
        assertFalse(missing.isObject());
        assertTrue(missing.items().isEmpty());
        assertEquals("fallback", missing.optString("key", "fallback"));
        assertEquals("\u00e9A", Json.parse("\"\\u00e9\\u0041\"").asString(null));
    }

    @Test
    void malformedTextIsRejected() {
        // Each case breaks one rule: a missing value, an unclosed array, a missing colon, an
        // unterminated string, text after the value, a cut-off literal and an unknown escape.
        for (String text : new String[] {"{\"a\": }", "[1, 2", "{\"a\" 1}", "\"open", "{} extra", "tru", "\"\\q\""}) {
            // The text itself is the assertion message, so a failure names the input that was
            // accepted.
            assertThrows(Json.JsonException.class, () -> Json.parse(text), text);
        }
    }
}
