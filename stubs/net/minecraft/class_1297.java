/* Stand-in for Minecraft's Entity (host part; not the mod). */
package net.minecraft;

import java.util.UUID;

/** An entity: id, type, UUID and position. */
public class class_1297 {

    private static int lastId;

    private final int id = ++lastId;
    private final UUID uuid = UUID.randomUUID();
    private final class_1299 type;
    private double x;
    private double y;
    private double z;

    public class_1297(class_1299 type) {
        this.type = type;
    }

    public int method_5628() {
        return id;
    }

    public class_1299 method_5864() {
        return type;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public UUID method_5667() {
        return uuid;
    }

    /** Alive: the stand-in never removes an entity. */
    public boolean method_5805() {
        return true;
    }

    /** Driver: moves the entity. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
