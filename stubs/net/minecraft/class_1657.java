/* Stand-in for Minecraft's PlayerEntity (host part; not the mod). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A player: experience, inventory, hunger and the messages sent to it. */
public abstract class class_1657 extends class_1309 {

    /** experienceLevel. */
    public int field_7520;
    /** totalExperience. */
    public int field_7495;

    /** Driver: the messages shown on the action bar, oldest first. */
    public final List<class_2561> actionBar = new ArrayList<>();
    /** Driver: the messages shown in chat, oldest first. */
    public final List<class_2561> chat = new ArrayList<>();

    private final class_1661 inventory = new class_1661();
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_1299 type) {
        super(type, 20.0f);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    /** The main hand is the selected inventory slot. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.method_5438(inventory.selectedSlot) : super.method_6118(slot);
    }

    @Override
    public void equip(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            inventory.setStack(inventory.selectedSlot, stack);
        } else {
            super.equip(slot, stack);
        }
    }
}
