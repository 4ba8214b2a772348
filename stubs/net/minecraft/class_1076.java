/* Stand-in for Minecraft's LanguageManager (host part; not the mod). */
package net.minecraft;

/** The game language; the stand-in speaks only en_us. */
public final class class_1076 {

    class_1076() {
    }

    public String method_4669() {
        return "en_us";
    }
}
