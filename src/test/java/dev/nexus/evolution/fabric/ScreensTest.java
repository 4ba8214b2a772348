/*
 * Walks two screen flows on one client started for the class. From the welcome screen it opens
 * settings, reads every row's label and value, and clicks each row once to check that the value
 * changes. It also checks that opening alone saves nothing and that Escape writes a config that
 * loads back equal. From the death screen it opens the report, first with no tracked death and
 * then after a tracked fight, and toggles the route overlay.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.AnimationLevel;
import dev.nexus.evolution.config.HudAnchor;
import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.fabric.ui.SettingsScreen;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_418;
import net.minecraft.class_442;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static dev.nexus.evolution.fabric.NexusTestGame.click;
import static dev.nexus.evolution.fabric.NexusTestGame.shown;
import static dev.nexus.evolution.fabric.NexusTestGame.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Settings from the welcome screen, and the death reconstruction from the death screen. */
class ScreensTest {

    private static class_310 client;

    @BeforeAll
    static void startGame() {
        client = NexusTestGame.start();
    }

    @AfterEach
    void leaveWorld() {
        NexusTestGame.resetConfig();
        client.method_1507(null);
        client.leave();
    }

    /**
     * Builds a label-to-value map from one frame. Labels are texts drawn 6 pixels right of the
     * Back text's x, and a row's value is the first text, in drawing order, further right on the
     * same y. Only rows in view are found, so callers scroll to collect the rest.
     */
    private static Map<String, String> rows() {
        shown(client);
        List<class_332.Text> texts = client.render(0, 0).texts();
        int labelX = texts.stream().filter(t -> t.string().equals("Back")).findFirst().orElseThrow().x() + 6;
        Map<String, String> rows = new LinkedHashMap<>();
        for (class_332.Text label : texts.stream().filter(t -> t.x() == labelX).toList()) {
            texts.stream().filter(t -> t.y() == label.y() && t.x() > labelX).findFirst()
                    .ifPresent(value -> rows.put(label.string(), value.string()));
        }
        return rows;
    }

    private static void clickRow(String label, int scroll) {
        // Scrolls at most 8 steps toward the row until it is in view; if it never appears, the
        // orElseThrow below fails.
        for (int i = 0; i < 8 && !rows().containsKey(label); i++) {
            client.scroll(240, 135, scroll);
        }
        // On the label's top line: a row at the list's edge is only partly in view.
        class_332.Text text = client.render(0, 0).texts().stream().filter(t -> t.string().equals(label))
                .findFirst().orElseThrow();
        client.click(text.x() + 3, text.y());
    }

    @Test
    void settingsFromTheWelcomeCycleEveryRowValidateAndSaveForTheNextStart() {
        client.method_1507(new class_442());
        client.tick();
        sleep(200);
        click(client, "Settings");
        assertInstanceOf(SettingsScreen.class, client.field_1755);
        sleep(200);
        Map<String, String> before = new LinkedHashMap<>();
        // Six pages of 5 steps down gather rows into one map keyed by label, so a row seen on two
        // pages counts once.
        for (int i = 0; i < 6; i++) {
            before.putAll(rows());
            client.scroll(240, 135, -5);
        }
        client.scroll(240, 135, 100);
        client.scroll(240, 135, -3);
        String unchanged = NexusRuntime.config().toJson().write(false);
        // Clicking the Settings text again must leave the config unchanged, which is checked by
        // comparing the serialized JSON before and after.
        click(client, "Settings");
        assertEquals(unchanged, NexusRuntime.config().toJson().write(false));
        client.scroll(240, 135, 3);
        Map<String, String> after = new LinkedHashMap<>();
        for (String label : before.keySet()) {
            clickRow(label, -5);
            after.put(label, rows().get(label));
            assertNotEquals(before.get(label), after.get(label), label);
        }
        // All 24 rows changed on a single click each: HUD position goes to Top right, and Keep
        // data cycles to 7 days.
        assertEquals(24, after.size());
        assertEquals("Top right", after.get("HUD position"));
        assertEquals("7 days", after.get("Keep data"));
        clickRow("Animations", 5);
        assertEquals("None", rows().get("Animations"));

        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("nexus/config.json")));
        NexusConfig restarted = ConfigIo.load();
        assertEquals(NexusRuntime.config().toJson().write(false), restarted.toJson().write(false));
        // The reloaded file must match the live config in full and must hold the clicked values:
        // welcome done, performance mode on, tracking off, Top right, scale 1.25 and no animation.
        assertTrue(restarted.welcomeCompleted && restarted.performanceMode && !restarted.enabled);
        assertEquals(HudAnchor.TOP_RIGHT, restarted.hudAnchor);
        assertEquals(1.25, restarted.hudScale);
        assertEquals(AnimationLevel.NONE, restarted.animationLevel);
    }

    @Test
    void theDeathScreenOpensTheReconstructionWhichTogglesTheRouteAndReturns() {
        // With tracking off, the death screen still offers the report, but the report shows its
        // empty text.
        NexusRuntime.config().enabled = false;
        NexusTestGame.join(client, "Untracked").damage(30.0f, "Player fell");
        client.tick();
        click(client, "Death report");
        assertTrue(shown(client).contains("No death recorded yet."));
        client.leave();
        NexusRuntime.config().enabled = true;

        class_746 player = NexusTestGame.player();
        player.method_31548().setStack(0, new class_1799(new class_1792("minecraft:iron_sword", 250), 1));
        player.method_31548().setStack(1, new class_1799(new class_1792("minecraft:bread"), 3));
        NexusTestGame.join(client, "Death", player);
        class_1309 zombie = new class_1309(new class_1299("minecraft:zombie"), 20.0f);
        client.field_1687.addEntity(zombie);
        // Three hits on the zombie from x 1.5, 2.5 and 3.5, with 6 damage taken after the second,
        // feed the last-fight line and the final moments. The death at x 3.5 shows as 3.
        for (int i = 1; i <= 3; i++) {
            player.setPosition(0.5 + i, 64.0, 0.5);
            client.interactionManager.method_2918(player, zombie);
            if (i == 2) {
                player.damage(6.0f, null);
            }
            NexusTestGame.ticks(client, 1, 500);
        }
        player.damage(40.0f, "Player was slain by Zombie");
        NexusTestGame.ticks(client, 2, 0);
        click(client, "Death report");
        sleep(200);
        String report = shown(client);
        for (String line : List.of("Cause  Player was slain by Zombie", "Dimension  Overworld", "Coordinates  3, 64, 0",
                "Items  2", "Last fight  12 dealt, 6 taken, 3 hits, ", "Final moments\nDamage Dealt - Zombie  ",
                "Damage Taken  ", "Session Start  ")) {
            assertTrue(report.contains(line), line + " missing from:\n" + report);
        }
        // Show route adds one fill per recorded path point, and a second click removes them,
        // bringing the fill count back to its earlier value.
        int fills = client.render(0, 0).fills().size();
        click(client, "Show route");
        int path = NexusRuntime.core().deathTracker().lastDeath().orElseThrow().path().size();
        assertEquals(fills + path, client.render(0, 0).fills().size());
        click(client, "Show route");
        assertEquals(fills, client.render(0, 0).fills().size());
        // Escape goes back to the class_418 screen, which still offers the report.
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(class_418.class, client.field_1755);
        assertTrue(shown(client).contains("Death report"));
    }
}
