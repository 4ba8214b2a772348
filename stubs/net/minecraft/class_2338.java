/* Stand-in for Minecraft's BlockPos (host part; not the mod). */
package net.minecraft;

/** The position of a block. */
public final class class_2338 extends class_2382 {

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10084() {
        return method_10093(class_2350.field_11036);
    }

    public class_2338 method_10093(class_2350 side) {
        return new class_2338(method_10263() + side.dx, method_10264() + side.dy, method_10260() + side.dz);
    }
}
