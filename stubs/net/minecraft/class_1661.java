/* Stand-in for Minecraft's PlayerInventory (host part; not the mod). */
package net.minecraft;

import java.util.Arrays;

/** The player's 36 inventory slots; the selected slot is the main hand. */
public final class class_1661 {

    /** Driver: the selected hotbar slot. */
    public int selectedSlot;

    private final class_1799[] stacks = new class_1799[36];

    class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * 36 here; Minecraft's adds armour, offhand.
     */
    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    /** Driver: puts {@code stack} in {@code slot}. */
    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }
}
