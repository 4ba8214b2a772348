/* Stand-in for Minecraft's WorldSavePath (host part; not the mod). */
package net.minecraft;

/** A well-known path inside a world save. */
public final class class_5218 {

    /** ROOT: the save directory itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
