/* Stand-in for SpongePowered Mixin's Mixins (host part; not the mod). */
package org.spongepowered.asm.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.spongepowered.asm.mixin.transformer.Injections;

/** Reads mixin configs and registers their mixin classes with the injector. */
public final class Mixins {

    private Mixins() {
    }

    /** Reads the config from the classpath and registers each of its "mixins" and "client" classes. */
    public static void addConfiguration(String configFile) {
        ClassLoader loader = Mixins.class.getClassLoader();
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream(configFile), configFile)) {
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String pkg = config.get("package").getAsString();
            // Reads no "server" list, unlike Mixin, which applies that list on a dedicated server.
            for (String side : new String[] {"mixins", "client"}) {
                if (!config.has(side)) {
                    continue;
                }
                for (JsonElement name : config.getAsJsonArray(side)) {
                    Injections.register(Class.forName(pkg + "." + name.getAsString(), false, loader));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
