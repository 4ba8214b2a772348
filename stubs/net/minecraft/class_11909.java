/* Stand-in for Minecraft's Click (host part; not the mod). */
package net.minecraft;

/** A mouse click at (x, y) with a button (0 is the left one). */
public final class class_11909 {

    final double x;
    final double y;
    private final int button;

    public class_11909(double x, double y, int button) {
        this.x = x;
        this.y = y;
        this.button = button;
    }

    public int method_74245() {
        return button;
    }
}
