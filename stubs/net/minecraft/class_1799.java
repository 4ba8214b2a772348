/* Stand-in for Minecraft's ItemStack (host part; not the mod). */
package net.minecraft;

/** A stack of an item: count and damage. */
public final class class_1799 {

    public static final class_1799 field_8037 = new class_1799(new class_1792("minecraft:air"), 0);

    private final class_1792 item;
    int count;
    private int damage;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    /**
     * Count only; Minecraft also calls air empty.
     */
    public boolean method_7960() {
        return count <= 0;
    }

    public boolean method_7963() {
        return item.maxDamage > 0;
    }

    public int method_7936() {
        return item.maxDamage;
    }

    public int method_7919() {
        return damage;
    }

    /** Driver: sets the damage taken. */
    public void setDamage(int damage) {
        this.damage = damage;
    }
}
