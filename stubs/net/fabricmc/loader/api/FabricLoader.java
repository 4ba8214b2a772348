/* Stand-in for Fabric Loader's FabricLoader (host part; not the mod). */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.mixin.Mixins;

/** The loader: knows the game directory and starts the mods found on the classpath. */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private boolean started;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game directory: system property {@code fabric.gameDir}, default {@code run}. */
    public Path getGameDir() {
        // Read on every call; the real loader fixes it at launch.
        return Path.of(System.getProperty("fabric.gameDir", "run"));
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /**
     * Driver: starts the mods, once per JVM. Every {@code fabric.mod.json} on the classpath
     * hands its mixin configs to Mixin; then each client entrypoint is created and run.
     */
    public synchronized void startClient() {
        if (started) {
            return;
        }
        started = true;
        ClassLoader loader = FabricLoader.class.getClassLoader();
        List<String> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (mod.has("mixins")) {
                    // Fabric also allows object entries here and under entrypoints; getAsString
                    // throws on those in this stub.
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points != null && points.has("client")) {
                    for (JsonElement entrypoint : points.getAsJsonArray("client")) {
                        entrypoints.add(entrypoint.getAsString());
                    }
                }
            }
            for (String name : entrypoints) {
                ((ClientModInitializer) Class.forName(name, true, loader).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
