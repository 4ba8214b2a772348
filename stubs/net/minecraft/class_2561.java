/* Stand-in for Minecraft's Text (host part; not the mod). */
package net.minecraft;

/** A piece of player-facing text: literal or translatable. */
public interface class_2561 extends class_5348 {

    /** A literal text. */
    static class_5250 method_43470(String string) {
        return new class_5250(string, null, new Object[0]);
    }

    /** A translatable text. */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** A translatable text with arguments. */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }
}
