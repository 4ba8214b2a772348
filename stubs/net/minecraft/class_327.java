/* Stand-in for Minecraft's TextRenderer (host part; not the mod). */
package net.minecraft;

/** Measures text: 6 px a character, 9 px high. */
public final class class_327 {

    /** fontHeight. */
    public final int field_2000 = 9;

    class_327() {
    }

    public int method_1727(String text) {
        // Minecraft's glyph widths vary.
        return 6 * text.length();
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }
}
