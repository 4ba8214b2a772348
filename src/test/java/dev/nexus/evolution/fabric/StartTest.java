/*
 * Starts the mod through the test game the way the loader would, checks that its three key
 * bindings come out as N, J and B in that order, then joins a world and breaks an iron ore block
 * so that the mining hook must reach the running core's ore counter.
 */
package dev.nexus.evolution.fabric;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The mod starts as Fabric starts it, and its mixins reach the core. */
class StartTest {

    @Test
    void theLoaderStartsTheModAndItsMixinCountsAnOre() {
        class_310 client = NexusTestGame.start();
        assertEquals(List.of(GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_B),
                client.keyBindings.stream().map(class_304::code).toList());

        NexusTestGame.join(client, "Start");
        client.field_1687.setBlock(new class_2338(2, 20, 2), new class_2248("minecraft:iron_ore"));
        client.interactionManager.method_2899(new class_2338(2, 20, 2));
        assertEquals(1, NexusRuntime.core().miningAnalyzer().oreCount("minecraft:iron_ore"));
    }
}
