package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.NexusConfig;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertFalse;

/** Drives the stand-in game as a player would: one fresh game dir per test class (one JVM each). */
final class NexusTestGame {

    static final String OVERWORLD = "minecraft:overworld";

    private NexusTestGame() {
    }

    /** Empties the game dir, writes {@code configJson} (if any) as the mod's config, and starts the mods. */
    static class_310 start(String configJson) {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        try {
            if (Files.exists(gameDir)) {
                try (Stream<Path> files = Files.walk(gameDir)) {
                    // Reverse order deletes children before their directories. Failed deletes are
                    // ignored.
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
            if (configJson != null) {
                // Written before startClient, so the mod reads it on start.
                Path config = FabricLoader.getInstance().getConfigDir().resolve("nexus/config.json");
                Files.createDirectories(config.getParent());
                Files.writeString(config, configJson);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        FabricLoader.getInstance().startClient();
        return class_310.method_1551();
    }

    static class_310 start() {
        return start(null);
    }

    /** Puts every setting back to its default, as a fresh config file would. */
    static void resetConfig() {
        NexusConfig defaults = new NexusConfig();
        try {
            // getFields returns only public fields, so a non-public field would keep its current
            // value.
            for (Field field : NexusConfig.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Writes into the running config object, so everything holding
                    // NexusRuntime.config() sees the defaults.
                    field.set(NexusRuntime.config(), field.get(defaults));
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A plains overworld with stone under the spawn point. */
    static class_638 world() {
        class_638 world = new class_638(OVERWORLD);
        world.setBiome("minecraft:plains");
        world.timeOfDay = 1_000L;
        for (int x = -2; x <= 2; x++) {
            // Stone from x -2 to 2 at y 63, under the player at y 64, so tests have blocks to
            // break.
            world.setBlock(new class_2338(x, 63, 0), new class_2248("minecraft:stone"));
        }
        return world;
    }

    static class_746 player() {
        class_746 player = new class_746();
        player.setPosition(0.5, 64.0, 0.5);
        return player;
    }

    /** Joins the single-player save {@code level} with a fresh world and player. */
    static class_746 join(class_310 client, String level) {
        return join(client, level, player());
    }

    static class_746 join(class_310 client, String level, class_746 player) {
        client.joinSingleplayer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve(level),
                level, world(), player);
        // One tick so the join is handled before the test acts.
        client.tick();
        return player;
    }

    static void ticks(class_310 client, int count, long sleepMillis) {
        for (int i = 0; i < count; i++) {
            sleep(sleepMillis);
            client.tick();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** The screen (or the HUD, with none open) as the player sees it, with the cursor off to the side. */
    static String screen(class_310 client) {
        return client.render(0, 0).dump();
    }

    /** The screen's dump, checked for raw translation keys. */
    static String shown(class_310 client) {
        String dump = screen(client);
        // Any "nexus." in the dump means a translation key was shown untranslated.
        assertFalse(dump.contains("nexus."), dump);
        return dump;
    }

    /** Clicks the text that reads exactly {@code label}; the frame drawn under the cursor is checked too. */
    static void click(class_310 client, String label) {
        class_332.Text text = client.render(0, 0).texts().stream().filter(t -> t.string().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label + " not on:\n" + shown(client)));
        // Offset 3, 4 lands inside the text. The frame drawn after the click is checked for raw
        // keys too.
        String hovered = client.click(text.x() + 3, text.y() + 4).dump();
        assertFalse(hovered.contains("nexus."), hovered);
    }
}
