/* Stand-in for Minecraft's ButtonWidget (host part; not the mod). */
package net.minecraft;

/** A button that runs its action when pressed. */
public final class class_4185 extends class_339 {

    private final class_4241 action;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    /** builder. */
    public static class_7840 method_46430(class_2561 message, class_4241 action) {
        return new class_7840(message, action);
    }

    @Override
    void press() {
        action.onPress(this);
    }

    /** PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder. */
    public static final class class_7840 {

        private final class_2561 message;
        private final class_4241 action;
        private int x;
        private int y;
        private int width;
        private int height;

        private class_7840(class_2561 message, class_4241 action) {
            this.message = message;
            this.action = action;
        }

        /** dimensions. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build. */
        public class_4185 method_46431() {
            // Without a call to method_46434 the button here is 0 by 0 at the origin, whereas the
            // game's builder defaults to 150 by 20.
            return new class_4185(x, y, width, height, message, action);
        }
    }
}
