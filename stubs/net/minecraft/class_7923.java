/* Stand-in for Minecraft's Registries (host part; not the mod). */
package net.minecraft;

/** The game registries the mod reads ids from. */
public final class class_7923 {

    public static final class_7922<class_2248> field_41175 = new class_7922<>(block -> block.id);
    public static final class_7922<class_1299> field_41177 = new class_7922<>(type -> type.id);
    public static final class_7922<class_1792> field_41178 = new class_7922<>(item -> item.id);

    private class_7923() {
    }
}
