/* Stand-in for Minecraft's BlockItem (host part; not the mod). */
package net.minecraft;

/** An item that places a block; it has the block's id. */
public final class class_1747 extends class_1792 {

    private final class_2248 block;

    public class_1747(class_2248 block) {
        super(block.id.toString());
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }
}
