/*
 * Starts the game over a config file cut off mid-object and follows the whole first run. The
 * broken text is found in config.json.invalid beside the config, and settings fall back to
 * defaults, so welcomeCompleted from the broken file is not honoured. Opening a class_442 and
 * ticking swaps in the FirstLaunchScreen. Privacy and Back switch its text, Continue closes it and
 * saves welcomeCompleted, and a second class_442 then stays open.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.fabric.ui.FirstLaunchScreen;
import net.minecraft.class_310;
import net.minecraft.class_442;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static dev.nexus.evolution.fabric.NexusTestGame.click;
import static dev.nexus.evolution.fabric.NexusTestGame.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The first launch, over a corrupt config: defaults, and the welcome screen on the title screen. */
class FirstLaunchTest {

    @Test
    void aCorruptConfigIsSetAsideAndTheWelcomeOpensOnceAndContinueRecordsIt() throws Exception {
        String corrupt = "{\"welcomeCompleted\": true, \"hudScale\": 2.0,";
        class_310 client = NexusTestGame.start(corrupt);
        assertEquals(corrupt, Files.readString(ConfigIo.configFile().resolveSibling("config.json.invalid")));
        assertEquals(1.0, NexusRuntime.config().hudScale);
        client.method_1507(new class_442());
        client.tick();
        assertInstanceOf(FirstLaunchScreen.class, client.field_1755);
        NexusTestGame.sleep(200);
        assertTrue(shown(client).contains("NEXUS watches how you play"));
        click(client, "Privacy");
        String privacy = shown(client);
        assertTrue(privacy.contains("Everything NEXUS records stays on this computer"), privacy);
        assertFalse(privacy.contains("NEXUS watches how you play"), privacy);
        click(client, "Back");
        assertTrue(shown(client).contains("NEXUS watches how you play"));

        click(client, "Continue");
        assertNull(client.field_1755);
        // Reloading from disk, rather than reading the in-memory config, shows that Continue wrote
        // the setting out.
        assertTrue(ConfigIo.load().welcomeCompleted);
        client.method_1507(new class_442());
        client.tick();
        assertInstanceOf(class_442.class, client.field_1755);
    }
}
