/* Stand-in for Minecraft's IntegratedServer (host part; not the mod). */
package net.minecraft;

import java.nio.file.Path;

/** The single-player server: its save directory and level. */
public final class class_1132 {

    private final Path saveDir;
    private final class_5219 properties;

    class_1132(Path saveDir, String levelName) {
        this.saveDir = saveDir;
        this.properties = new class_5219(levelName);
    }

    /** A path inside the save directory. */
    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.relativePath);
    }

    public class_5219 method_27728() {
        return properties;
    }
}
