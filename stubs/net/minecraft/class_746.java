/* Stand-in for Minecraft's ClientPlayerEntity (host part; not the mod). */
package net.minecraft;

/** The local player. */
public final class class_746 extends class_1657 {

    public class_746() {
        super(new class_1299("minecraft:player"));
    }

    /** Driver: takes damage; at 0 health the client opens the death screen with {@code deathMessage}. */
    public void damage(float amount, String deathMessage) {
        if (method_29504()) {
            return;
        }
        setHealth(Math.max(0.0f, method_6032() - amount));
        if (method_29504()) {
            class_310.method_1551().method_1507(
                    new class_418(class_2561.method_43470(deathMessage), false, this));
        }
    }

    /** Driver: respawns with full health. */
    public void respawn() {
        setHealth(method_6063());
    }
}
