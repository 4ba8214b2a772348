/* Stand-in for Minecraft's Window (host part; not the mod). */
package net.minecraft;

/** The game window, in scaled GUI pixels. */
public final class class_1041 {

    private final int width;
    private final int height;

    class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }
}
