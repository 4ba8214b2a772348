/* Stand-in for Minecraft's SaveProperties (host part; not the mod). */
package net.minecraft;

/** A save's level properties. */
public final class class_5219 {

    private final String levelName;

    class_5219(String levelName) {
        this.levelName = levelName;
    }

    public String method_150() {
        return levelName;
    }
}
