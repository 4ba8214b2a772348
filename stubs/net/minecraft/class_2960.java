/* Stand-in for Minecraft's Identifier (host part; not the mod). */
package net.minecraft;

/** A namespaced id such as {@code minecraft:stone}. */
public final class class_2960 {

    private final String namespace;
    private final String path;

    /**
     * Minecraft rejects invalid characters; this stub checks none.
     */
    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "ns:path"; a bare path is in the minecraft namespace. */
    public static class_2960 of(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new class_2960("minecraft", id)
                : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
