package dev.nexus.evolution.i18n;

import dev.nexus.evolution.storage.Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded language: the resolved strings for one translation resource, layered over an optional
 * fallback catalog.
 *
 * <p>In patterns, {@code %1} to {@code %9} insert positional arguments (a missing argument
 * renders as nothing) and {@code %%} is a literal percent. Any other {@code %} is left literal.
 * Arguments that are themselves known {@code nexus.} translation keys are resolved first.
 */
public final class Translations {

    private final String languageId;
    private final Map<String, String> entries;
    /**
     * Null when there is no fallback. Otherwise lookups walk this chain until a catalog has the
     * key.
     */
    private final Translations fallback;

    private Translations(String languageId, Map<String, String> entries, Translations fallback) {
        this.languageId = languageId;
        this.entries = entries;
        this.fallback = fallback;
    }

    /**
     * Builds a catalog from a language file's JSON text. Non-string values are ignored.
     *
     * @param languageId the language identifier the entries belong to
     * @param json       the language file's JSON text
     * @param fallback   catalog consulted for keys this language leaves untranslated
     */
    public static Translations fromJson(String languageId, String json, Translations fallback) {
        Map<String, String> entries = new LinkedHashMap<>();
        Json.Node root = Json.parse(json);
        for (String key : root.keys()) {
            String value = root.get(key).asString(null);
            if (value != null) {
                entries.put(key, value);
            }
        }
        return new Translations(languageId, entries, fallback);
    }

    /** Builds a catalog without fallback directly from a copy of the entries. */
    public static Translations of(String languageId, Map<String, String> entries) {
        // Copies the map, so later changes to the caller's map don't affect this catalog.
        return new Translations(languageId, new LinkedHashMap<>(entries), null);
    }

    /** Returns this catalog's language identifier. */
    public String languageId() {
        return languageId;
    }

    /** Returns {@code true} when {@code key} resolves in this catalog or its fallback. */
    public boolean contains(String key) {
        return entries.containsKey(key) || (fallback != null && fallback.contains(key));
    }

    /** Returns how many keys this language translates directly, excluding fallback-only keys. */
    public int size() {
        return entries.size();
    }

    /**
     * Renders a message. A key missing from both this catalog and the fallback is returned
     * verbatim.
     */
    public String format(Message message) {
        String pattern = lookup(message.key());
        if (pattern == null) {
            // A missing key renders as the key itself, which keeps the gap visible in output.
            return message.key();
        }
        return substitute(pattern, resolveArgs(message.args()));
    }

    /** The pattern for {@code key} in this catalog or, failing that, along its fallback chain. */
    private String lookup(String key) {
        String pattern = entries.get(key);
        // An entry in this catalog shadows the same key in any fallback.
        return pattern == null && fallback != null ? fallback.lookup(key) : pattern;
    }

    private List<String> resolveArgs(List<String> args) {
        if (args.isEmpty()) {
            return args;
        }
        List<String> resolved = new ArrayList<>(args.size());
        for (String arg : args) {
            // Only arguments starting with "nexus." that resolve are translated. They are
            // formatted with no arguments of their own, so any %n in their pattern renders empty.
            resolved.add(arg != null && arg.startsWith("nexus.") && contains(arg)
                    ? format(new Message(arg, List.of()))
                    : arg);
        }
        return resolved;
    }

    private static String substitute(String pattern, List<String> args) {
        // Fast path: with no '%', the pattern needs no substitution.
        if (pattern.indexOf('%') < 0) {
            return pattern;
        }
        StringBuilder out = new StringBuilder(pattern.length() + 16);
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A '%' at the very end of the pattern is kept literally.
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char next = pattern.charAt(i + 1);
            if (next == '%') {
                out.append('%');
                i++;
            } else if (next >= '1' && next <= '9') {
                // Only one digit is read, and %1 maps to index 0. Example: "%1 of %2" with ["3"]
                // gives "3 of ", and "%10" gives the first argument followed by "0".
                int index = next - '1';
                out.append(index < args.size() ? args.get(index) : "");
                i++;
            } else {
                // An unrecognised '%' stays literal, and the next character is handled on the
                // following pass.
                out.append(c);
            }
        }
        return out.toString();
    }
}
