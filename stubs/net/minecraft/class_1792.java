/* Stand-in for Minecraft's Item (host part; not the mod). */
package net.minecraft;

/** A kind of item, known by its id; a max damage above 0 makes it damageable. */
public class class_1792 {

    final class_2960 id;
    final int maxDamage;

    public class_1792(String id) {
        this(id, 0);
    }

    public class_1792(String id, int maxDamage) {
        this.id = class_2960.of(id);
        this.maxDamage = maxDamage;
    }
}
