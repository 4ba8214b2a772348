/* Stand-in for Minecraft's client Main (host part; not the mod): the stand-in game and its example session. */
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_442;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the stand-in game in {@code --gameDir} (default {@code run}), loads the mods as
 * Fabric does, and plays one short fixed session, printing each screen it shows.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        String gameDir = "run";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = args[i + 1];
            }
        }
        System.setProperty("fabric.gameDir", gameDir);
        // The game logs at INFO (mvn -q would otherwise carry its own level into this JVM).
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        FabricLoader.getInstance().startClient();

        class_310 client = class_310.method_1551();
        client.method_1507(new class_442());
        client.tick();
        class_332 first = client.render(0, 0);
        show(client.field_1755 instanceof class_442 ? "Title screen" : "Welcome", first);
        first.find("Continue").ifPresent(text -> client.click(text.x() + 2, text.y() + 2));

        // A world: plains west of x = 16, forest beyond; a row of stone with a diamond ore under it.
        class_638 world = new class_638("minecraft:overworld");
        world.setBiome("minecraft:forest");
        world.setBiome(Integer.MIN_VALUE, Integer.MIN_VALUE, 15, Integer.MAX_VALUE, "minecraft:plains");
        world.timeOfDay = 1000;
        class_2248 stone = new class_2248("minecraft:stone");
        for (int x = 0; x < 6; x++) {
            world.setBlock(new class_2338(x, 63, 3), stone);
        }
        world.setBlock(new class_2338(1, 62, 3), new class_2248("minecraft:diamond_ore"));

        class_746 player = new class_746();
        player.setPosition(0.5, 64, 0.5);
        class_1799 pickaxe = new class_1799(new class_1792("minecraft:diamond_pickaxe", 1561), 1);
        pickaxe.setDamage(120);
        player.method_31548().setStack(0, pickaxe);
        player.method_31548().setStack(1, new class_1799(new class_1747(new class_2248("minecraft:cobblestone")), 16));
        player.equip(class_1304.field_6169, new class_1799(new class_1792("minecraft:iron_helmet", 165), 1));
        player.armor = 2;
        client.joinSingleplayer(Path.of(gameDir, "saves", "Example"), "Example", world, player);

        // A few seconds walking east across the biome border.
        for (int tick = 0; tick < 60; tick++) {
            player.setPosition(0.5 + tick * 0.4, 64, 0.5);
            client.tick();
            Thread.sleep(50);
        }

        // Mine two stone blocks and the ore beneath, then place three blocks on the stone row.
        for (class_2338 pos : List.of(new class_2338(0, 63, 3), new class_2338(1, 63, 3), new class_2338(1, 62, 3))) {
            client.interactionManager.method_2899(pos);
            client.tick();
        }
        player.method_31548().selectedSlot = 1;
        for (int x = 3; x < 6; x++) {
            client.interactionManager.method_2896(player, class_1268.field_5808,
                    new class_3965(new class_2338(x, 63, 3), class_2350.field_11036));
            client.tick();
        }
        player.method_31548().selectedSlot = 0;

        client.pressKey(GLFW.GLFW_KEY_B);
        client.tick();
        System.out.println("=== Action bar ===");
        player.actionBar.forEach(message -> System.out.println(message.getString()));

        client.pressKey(GLFW.GLFW_KEY_N);
        client.tick();
        show("Dashboard (Overview)", client.render(0, 0));

        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        show("HUD", client.render(0, 0));

        client.leave();
        client.stop();
    }

    private static void show(String title, class_332 frame) {
        System.out.println("=== " + title + " ===");
        System.out.println(frame.dump());
        System.out.println();
    }
}
