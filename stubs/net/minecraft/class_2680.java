/* Stand-in for Minecraft's BlockState (host part; not the mod). */
package net.minecraft;

/** The block at a position. */
public final class class_2680 {

    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }
}
