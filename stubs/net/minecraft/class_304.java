/* Stand-in for Minecraft's KeyBinding (host part; not the mod). */
package net.minecraft;

/** A key binding: its GLFW key and the presses not yet consumed. */
public final class class_304 {

    private final int code;
    private int presses;

    public class_304(String translationKey, int code, class_11900 category) {
        this.code = code;
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }

    /** The key's name: letters and digits as themselves. */
    public class_2561 method_16007() {
        boolean named = code >= '0' && code <= '9' || code >= 'A' && code <= 'Z';
        // Other keys read "Key N" here, unlike Minecraft's localized key names.
        return class_2561.method_43470(named ? String.valueOf((char) code) : "Key " + code);
    }

    /** Driver: the key was pressed once. */
    public void press() {
        presses++;
    }

    /** Driver: the GLFW key code. */
    public int code() {
        return code;
    }

    /** A key binding category. */
    public static final class class_11900 {

        private class_11900() {
        }

        /** create. */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900();
        }
    }
}
