/* Stand-in for Minecraft's Block (host part; not the mod). */
package net.minecraft;

/** A kind of block, known by its id. */
public final class class_2248 {

    final class_2960 id;

    /** Driver: the block takes a right-click itself, as a chest, door or button does. */
    public boolean takesClick;

    public class_2248(String id) {
        this.id = class_2960.of(id);
    }
}
