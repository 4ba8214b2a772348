/*
 * Plays through the mod's keys and dashboard tabs on one client started for the class as Steve.
 * Each test joins its own save and leaves it afterwards with the config reset. Keys are pressed,
 * the client is ticked, and the drawn text is read back: B marks a waypoint, N opens the
 * dashboard, and J shows the advice list. On the dashboard, number keys, Tab and clicks on labels
 * switch tabs. The tests check the Overview figures produced by real actions, the empty texts of
 * Evolution and Advice, Journey order, filters and scrolling, and the World tab's waypoint list
 * and plot.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.fabric.ui.DashboardScreen;
import dev.nexus.evolution.fabric.ui.SettingsScreen;
import dev.nexus.evolution.memory.Waypoint;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.profile.PlayerProfile;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static dev.nexus.evolution.fabric.NexusTestGame.click;
import static dev.nexus.evolution.fabric.NexusTestGame.join;
import static dev.nexus.evolution.fabric.NexusTestGame.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's keys and the dashboard's tabs, as the player uses them. */
class KeysAndDashboardTest {

    private static class_310 client;

    @BeforeAll
    static void startGame() {
        client = NexusTestGame.start();
        client.username = "Steve";
    }

    @AfterEach
    void leaveWorld() {
        NexusTestGame.resetConfig();
        client.method_1507(null);
        client.leave();
    }

    /**
     * Presses one key, ticks so the mod handles it, and waits 200 ms before reading the screen;
     * shown also fails on any raw translation key.
     */
    private static String press(int key) {
        client.pressKey(key);
        client.tick();
        NexusTestGame.sleep(200);
        return shown(client);
    }

    private static void assertShows(String screen, String... lines) {
        for (String line : lines) {
            assertTrue(screen.contains(line), line + " missing from:\n" + screen);
        }
    }

    @Test
    void keysOpenTheDashboardAndAdviceAndMarkAWaypoint() {
        class_746 player = join(client, "Keys");
        player.method_7344().setFoodLevel(4);
        player.setPosition(12.5, 70.0, -3.5);
        press(GLFW.GLFW_KEY_B);
        assertEquals("Waypoint marked here", player.actionBar.get(0).getString());
        Waypoint marked = NexusRuntime.core().worldMemory().ofType(WaypointType.CUSTOM).get(0);
        assertEquals(new Position(12.5, 70.0, -3.5), marked.position());

        // The waypoint keeps the exact position, but the dashboard shows whole blocks by flooring,
        // so 12.5 becomes 12 and -3.5 becomes -4.
        assertShows(press(GLFW.GLFW_KEY_N), "Location  12, 70, -4");
        assertInstanceOf(DashboardScreen.class, client.field_1755);
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertShows(press(GLFW.GLFW_KEY_J), "1.  Eat something  Priority 90");

        client.method_1507(null);
        client.leave();
        // With tracking off, both B and N answer with the not-tracking message instead of acting.
        NexusRuntime.config().enabled = false;
        player = join(client, "Untracked");
        press(GLFW.GLFW_KEY_B);
        assertEquals("NEXUS is not tracking right now", player.actionBar.get(0).getString());
        assertShows(press(GLFW.GLFW_KEY_N), "NEXUS is not tracking right now");
    }

    @Test
    void overviewShowsTheNumbersAndTabsSwitchByClickTabAndNumber() {
        class_746 player = join(client, "Overview");
        player.method_7344().setFoodLevel(4);
        player.armor = 5;
        player.field_7520 = 7;
        // Taking 5 damage from 20 gives Health 15 / 20. Two blocks mined and one planks block
        // placed give Mined 2 and Placed 1.
        player.damage(5.0f, null);
        client.interactionManager.method_2899(new class_2338(0, 63, 0));
        client.interactionManager.method_2899(new class_2338(1, 63, 0));
        player.method_31548().setStack(0, new class_1799(new class_1747(new class_2248("minecraft:oak_planks")), 4));
        client.interactionManager.method_2896(player, class_1268.field_5808,
                new class_3965(new class_2338(-1, 63, 0), class_2350.field_11036));
        // Six ticks in 5-block steps end at x 30.5, shown as 30, after 30 blocks of travel, shown
        // as 0.03 km.
        for (int i = 1; i <= 6; i++) {
            player.setPosition(0.5 + i * 5, 64.0, 0.5);
            client.tick();
        }
        assertShows(press(GLFW.GLFW_KEY_N), "NEXUS  Player evolution  Steve",
                "Overview  Evolution  Journey  World  Advice", "Location  30, 64, 0  Play time  0m",
                "Dimension  Overworld  This session  0m", "Biome  Plains  Mined  2", "Health  15 / 20  Placed  1",
                "Food  4 / 20  Travelled  0.03 km", "Armor  5 / 20  Underground  0m", "Level  7  Deaths  0",
                "Eat something - Food is at 4/20", "What now?");

        click(client, "What now?");
        assertShows(shown(client), "1.  Eat something");
        click(client, "Evolution");
        assertShows(shown(client), "Playstyle");
        // Tab moves from Evolution to Journey, whose filter chips read All and Discovery. Keys 4
        // and 1 jump straight to World and Overview.
        client.pressKey(GLFW.GLFW_KEY_TAB);
        assertShows(shown(client), "All  Discovery");
        client.pressKey(GLFW.GLFW_KEY_4);
        assertShows(shown(client), "Structures found");
        client.pressKey(GLFW.GLFW_KEY_1);
        assertShows(shown(client), "Location");

        click(client, "Settings");
        assertInstanceOf(SettingsScreen.class, client.field_1755);
        assertShows(shown(client), "Enable NEXUS  On");
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(DashboardScreen.class, client.field_1755);
    }

    @Test
    void evolutionAndAdviceShowTheirDataOrTheirEmptyText() {
        NexusRuntime.config().archetypeSaturation = 100.0;
        client.joinSingleplayer(FabricLoader.getInstance().getGameDir().resolve("saves/Evolution"), "Evolution",
                NexusTestGame.world(), NexusTestGame.player());
        client.pressKey(GLFW.GLFW_KEY_N);
        client.tick();
        client.pressKey(GLFW.GLFW_KEY_2);
        assertShows(shown(client), "Not enough activity recorded yet. Keep playing.");
        client.pressKey(GLFW.GLFW_KEY_5);
        assertShows(shown(client), "Nothing needs your attention right now.");
        // Turning advice off is picked up on the next render, without reopening the tab.
        NexusRuntime.config().recommendationsEnabled = false;
        assertShows(shown(client), "Advice is turned off in Settings.");
        client.pressKey(GLFW.GLFW_KEY_ESCAPE);

        // Each stone block is set at y 40 and then mined, giving the 12 broken blocks that the
        // Miner line reports.
        for (int x = 0; x < 12; x++) {
            client.field_1687.setBlock(new class_2338(x, 40, 0), new class_2248("minecraft:stone"));
            client.interactionManager.method_2899(new class_2338(x, 40, 0));
            client.tick();
        }
        press(GLFW.GLFW_KEY_N);
        String evolution = press(GLFW.GLFW_KEY_2);
        // Mastery comes from the core's own profile at the current time, so the check follows
        // whatever the percentages turn out to be. names is indexed by ordinal, so its order must
        // match Archetype's declaration order.
        PlayerProfile profile = NexusRuntime.core().profile(System.currentTimeMillis());
        List<String> names = List.of("Combat", "Mining", "Exploration", "Building", "Farming", "Survival", "Technical");
        for (Archetype archetype : Archetype.values()) {
            assertShows(evolution, names.get(archetype.ordinal()) + "  " + Math.round(profile.mastery(archetype)) + "%");
        }
        assertShows(evolution, "Playstyle  Miner", "You have broken 12 blocks and spent 0m underground.");
    }

    @Test
    void journeyListsNewestFirstFiltersByChipAndScrolls() {
        class_746 player = join(client, "Journey");
        for (int level : new int[] {5, 10, 20, 30, 50, 75, 100}) {
            player.field_7520 = level;
            NexusTestGame.ticks(client, 1, 5);
        }
        press(GLFW.GLFW_KEY_N);
        String all = press(GLFW.GLFW_KEY_3);
        // Newest first puts level 100 above 75. The oldest entry, the arrival, lies below the
        // visible area until the list is scrolled.
        assertTrue(all.indexOf("Reached level 100") < all.indexOf("Reached level 75"), all);
        assertFalse(all.contains("Arrived in the world"), all);
        click(client, "Discovery");
        String discovery = shown(client);
        assertShows(discovery, "Discovered biome");
        assertFalse(discovery.contains("Reached level"), discovery);
        click(client, "All");
        assertShows(shown(client), "Reached level 100");
        // Three scroll steps down at a point inside the list bring the arrival into view and push
        // level 100 out of it.
        for (int i = 0; i < 3; i++) {
            client.scroll(100, 150, -1);
        }
        String scrolled = shown(client);
        assertShows(scrolled, "Arrived in the world");
        assertFalse(scrolled.contains("Reached level 100"), scrolled);
    }

    @Test
    void worldListsWaypointsByDistanceWithThePlotAndRemovesOne() {
        class_746 player = join(client, "World");
        // Viewed from x 40.5, waypoints at 0.5, 30.5 and 100.5 are 40, 10 and 60 blocks away, so
        // the list order is 30, 0, 100.
        for (double x : new double[] {0.5, 30.5, 100.5}) {
            player.setPosition(x, 64.0, 0.5);
            press(GLFW.GLFW_KEY_B);
        }
        player.setPosition(40.5, 64.0, 0.5);
        client.tick();
        press(GLFW.GLFW_KEY_N);
        String world = press(GLFW.GLFW_KEY_4);
        assertShows(world, "30, 64, 0  -  10 blocks away\n◆  Marked place  ✕\n0, 64, 0  -  40 blocks away\n"
                + "◆  Marked place  ✕\n100, 64, 0  -  60 blocks away");
        assertEquals(3, dots(client.render(0, 0)));
        // The first cross sits on the nearest row, so clicking it removes the 10-block waypoint
        // and one plot dot.
        click(client, "✕");
        assertFalse(shown(client).contains("10 blocks away"));
        assertEquals(2, NexusRuntime.core().worldMemory().size());
        assertEquals(2, dots(client.render(0, 0)));
    }

    /**
     * Counts only fills of exactly 3 by 3 pixels, the size of the plot's waypoint dots.
     */
    private static long dots(class_332 frame) {
        return frame.fills().stream().filter(f -> f.x2() - f.x1() == 3 && f.y2() - f.y1() == 3).count();
    }
}
