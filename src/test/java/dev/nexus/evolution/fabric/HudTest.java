/*
 * Drives HUD drawing through the game client with no screen open, then reads back the drawn texts
 * and fills. One client is started for the class. Before each test, every setting on the live
 * runtime config is reset to its default, so a test changes the HUD just by assigning fields
 * before the next render. The tests cover which lines show for each setting, when the HUD is
 * hidden, how anchor, scale, opacity and compact mode move it, and how a low-health alert comes
 * and goes.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.config.HudAnchor;
import dev.nexus.evolution.config.NexusConfig;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_442;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static dev.nexus.evolution.fabric.NexusTestGame.join;
import static dev.nexus.evolution.fabric.NexusTestGame.screen;
import static dev.nexus.evolution.fabric.NexusTestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The HUD, drawn by the game with no screen open. */
class HudTest {

    private static class_310 client;
    private NexusConfig config;

    @BeforeAll
    static void startGame() {
        client = NexusTestGame.start();
    }

    @BeforeEach
    void defaults() {
        NexusTestGame.resetConfig();
        config = NexusRuntime.config();
    }

    @AfterEach
    void leaveWorld() {
        client.method_1507(null);
        client.leave();
    }

    /**
     * Counts matches by splitting on the quoted fragment. The -1 limit keeps trailing empty
     * pieces, so a match at the very end still counts; for example "ab ab" split on "ab" gives
     * three pieces, which is two matches.
     */
    private static int occurrences(String text, String fragment) {
        return text.split(java.util.regex.Pattern.quote(fragment), -1).length - 1;
    }

    @Test
    void eachLineFollowsItsSettingAndTheHudHides() {
        class_746 player = join(client, "Lines");
        player.method_7344().setFoodLevel(4);
        client.interactionManager.method_2899(new class_2338(0, 63, 0));
        client.tick();
        config.hudShowHealth = true;
        config.hudShowFps = true;
        config.hudShowPing = true;
        config.hudShowRecentEvent = true;
        config.debugMode = true;
        // Food at 4 of 20 drives the top advice line. The archetype line and the timing line vary
        // in their other text, so only a stable prefix or suffix of each is matched.
        List<String> lines = List.of("0 64 0", "Plains  -  Overworld", "20/20 HP   4/20   0 AR", "60 fps",
                "Ping: Not available here", "Exploration  ", "Top advice: Eat something",
                "Discovered biome minecraft:plains", " ms/tick");
        String hud = screen(client);
        for (String line : lines) {
            assertTrue(hud.contains(line), line + " missing from:\n" + hud);
        }

        config.hudShowCoordinates = false;
        config.hudShowBiome = false;
        config.hudShowHealth = false;
        config.hudShowFps = false;
        config.hudShowPing = false;
        config.hudShowArchetype = false;
        config.hudShowRecommendation = false;
        config.hudShowRecentEvent = false;
        config.debugMode = false;
        hud = screen(client);
        for (String line : lines) {
            assertFalse(hud.contains(line), line + " still on:\n" + hud);
        }

        config.hudShowCoordinates = true;
        client.method_1507(new class_442());
        class_332 frame = client.render(0, 0);
        int screenTexts = frame.texts().size();
        // With a screen open, calling the HUD callback directly must add no text to the frame, so
        // the HUD never draws over screens.
        HudRenderCallback.EVENT.invoker().onHudRender(frame, null);
        assertEquals(screenTexts, frame.texts().size());
        client.method_1507(null);
        client.field_1690.field_1842 = true;
        assertEquals("", screen(client));
        client.field_1690.field_1842 = false;
        config.hudEnabled = false;
        assertEquals("", screen(client));
        config.hudEnabled = true;
        assertTrue(screen(client).contains("0 64 0"));
    }

    @Test
    void anchorScaleOpacityAndCompactPlaceTheHud() {
        join(client, "Layout");
        config.hudShowBiome = false;
        config.hudShowArchetype = false;
        config.hudShowRecommendation = false;
        // With the biome, archetype and advice lines off, the coordinates line is drawn first, and
        // at scale 1 it starts at 10, 8.
        class_332.Text topLeft = client.render(0, 0).find("0 64 0").orElseThrow();
        assertEquals(10, topLeft.x());
        assertEquals(8, topLeft.y());

        config.hudAnchor = HudAnchor.BOTTOM_RIGHT;
        class_332.Text bottomRight = client.render(0, 0).find("0 64 0").orElseThrow();
        assertTrue(bottomRight.x() > 240 && bottomRight.y() > 135, bottomRight.toString());

        config.hudAnchor = HudAnchor.TOP_LEFT;
        config.hudScale = 2.0;
        config.hudOpacity = 0.5;
        class_332.Text scaled = client.render(0, 0).find("0 64 0").orElseThrow();
        // Scale 2 doubles both offsets to 20, 16, and opacity 0.5 shows up as alpha 128 in the
        // colour's top byte.
        assertEquals(20, scaled.x());
        assertEquals(16, scaled.y());
        assertEquals(128, scaled.color() >>> 24);

        config.hudScale = 1.0;
        config.hudCompact = true;
        class_332 compact = client.render(0, 0);
        assertEquals(4, compact.find("0 64 0").orElseThrow().x());
        assertTrue(compact.fills().isEmpty());
    }

    @Test
    void lowHealthAlertShowsOnceAndLeavesAfterItsDuration() {
        config.notificationDurationMillis = 1_000L;
        class_746 player = join(client, "Alerts");
        // 14 damage from 20 leaves 6 HP. One tick after a 510 ms wait lets the alert appear
        // exactly once.
        player.damage(14.0f, null);
        ticks(client, 1, 510);
        String hud = screen(client);
        assertEquals(1, occurrences(hud, "Low health: 6 HP left"), hud);
        // Two more ticks 300 ms apart, 600 ms in all, must not repeat the alert. The further 500
        // ms brings the total past the 1000 ms duration, so the alert is gone.
        ticks(client, 2, 300);
        assertEquals(1, occurrences(screen(client), "Low health"));
        ticks(client, 1, 500);
        assertEquals(0, occurrences(screen(client), "Low health"));

        // After a respawn, turning notifications off stops the same damage from raising any alert.
        player.respawn();
        ticks(client, 1, 510);
        config.notificationsEnabled = false;
        player.damage(14.0f, null);
        ticks(client, 1, 510);
        assertEquals(0, occurrences(screen(client), "Low health"));
    }
}
