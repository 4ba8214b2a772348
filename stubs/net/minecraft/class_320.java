/* Stand-in for Minecraft's Session (host part; not the mod). */
package net.minecraft;

/** The signed-in user. */
public final class class_320 {

    private final String username;

    class_320(String username) {
        this.username = username;
    }

    public String method_1676() {
        return username;
    }
}
