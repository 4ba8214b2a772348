/* Stand-in for Minecraft's LivingEntity (host part; not the mod). */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** An entity with health, armour points and equipment. */
public class class_1309 extends class_1297 {

    /** Driver: armour points. */
    public int armor;

    private final float maxHealth;
    private float health;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(class_1299 type, float maxHealth) {
        super(type);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public boolean method_29504() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() {
        return health > 0.0f;
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    /**
     * Returns the driver field; Minecraft derives armour from the armour attribute.
     */
    public int method_6096() {
        return armor;
    }

    /** Driver: sets the health (no events, no screens). */
    public void setHealth(float health) {
        this.health = health;
    }

    /** Driver: puts {@code stack} in {@code slot}. */
    public void equip(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }
}
