package dev.nexus.evolution.i18n;

import java.util.ArrayList;
import java.util.List;

/**
 * A localized message awaiting rendering: a translation {@code key} plus its positional arguments.
 *
 * <p>Arguments are stored as pre-rendered strings.
 *
 * @param key  translation key, e.g. {@code "nexus.combat.hint.reposition"}
 * @param args positional arguments, which may themselves be translation keys to resolve
 */
public record Message(String key, List<String> args) {

    /**
     * Rejects a null or blank key. Null args become empty, and the list is copied so later changes
     * to the caller's list don't show.
     */
    public Message {
        if (key == null || key.isBlank()) {
            throw new IllegalArgumentException("message key is required");
        }
        args = args == null ? List.of() : List.copyOf(args);
    }

    /** Builds a message, rendering each argument with {@link String#valueOf(Object)}. */
    public static Message of(String key, Object... args) {
        // A null varargs array and no arguments both give an empty list.
        if (args == null || args.length == 0) {
            return new Message(key, List.of());
        }
        List<String> rendered = new ArrayList<>(args.length);
        for (Object arg : args) {
            // A null argument becomes the string "null".
            rendered.add(String.valueOf(arg));
        }
        return new Message(key, rendered);
    }
}
