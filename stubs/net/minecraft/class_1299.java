/* Stand-in for Minecraft's EntityType (host part; not the mod). */
package net.minecraft;

/** A kind of entity, known by its id. */
public final class class_1299 {

    final class_2960 id;

    public class_1299(String id) {
        this.id = class_2960.of(id);
    }
}
