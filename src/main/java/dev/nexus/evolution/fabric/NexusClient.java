/*
 * Hooks the mod into Fabric client events. Joining and leaving a world reset the player tracker,
 * context cache and HUD around starting and stopping that world's core. Each end-of-tick callback
 * handles keys and the one-time welcome screen. When a core, player and world are present, it then
 * runs state tracking, context building, combat watching and the core tick. Screens of type
 * class_418 get an extra button that opens the reconstruction wizard. Per-tick processing cost is
 * folded into a rolling average that other code can read.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.core.LogCategory;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.fabric.bridge.CombatWatcher;
import dev.nexus.evolution.fabric.bridge.ContextCache;
import dev.nexus.evolution.fabric.bridge.PlayerStateTracker;
import dev.nexus.evolution.fabric.ui.DeathReconstructionScreen;
import dev.nexus.evolution.fabric.ui.FirstLaunchScreen;
import dev.nexus.evolution.fabric.ui.HudRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_310;
import net.minecraft.class_418;
import net.minecraft.class_4185;
import net.minecraft.class_442;

/**
 * Client entrypoint. Owns the tick loop, HUD and key events: building
 * context, feeding the core, and drawing persistent widgets.
 */
public final class NexusClient implements ClientModInitializer {

    /**
     * These are shared across all ticks and connections, and both are cleared on join and on
     * disconnect so state from one world does not carry into the next.
     */
    private static final PlayerStateTracker STATE = new PlayerStateTracker();
    private static final ContextCache CONTEXT = new ContextCache();

    /** Rolling average of client-tick processing cost, in milliseconds. */
    private static double averageTickMillis;

    private static boolean welcomeShown;

    @Override
    public void onInitializeClient() {
        NexusKeys.register();

        // The caches are cleared before NexusRuntime.onJoinWorld, even when it ignores a repeated
        // join for the same world.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            STATE.reset();
            CONTEXT.invalidate();
            HudRenderer.invalidate();
            NexusRuntime.onJoinWorld(client);
        });
        // On leaving, the core is shut down before the caches are cleared. CLIENT_STOPPING also
        // calls onLeaveWorld, which returns at once if the core is already gone.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            NexusRuntime.onLeaveWorld();
            STATE.reset();
            CONTEXT.invalidate();
            HudRenderer.invalidate();
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> NexusRuntime.onLeaveWorld());

        ClientTickEvents.END_CLIENT_TICK.register(NexusClient::onClientTick);
        HudRenderCallback.EVENT.register(
                (context, tickCounter) -> HudRenderer.render(context, class_310.method_1551()));

        // Add an entry point to the Death Reconstruction wizard on the death screen.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_418)) {
                return;
            }
            // The 200-wide button is centred by offsetting 100 left of the midpoint. For example,
            // a scaled width of 640 gives x = 220, and a height of 480 gives y = 120 + 96 = 216.
            Screens.getButtons(screen).add(class_4185
                    .method_46430(NexusText.ui("nexus.ui.death.title"),
                            button -> client.method_1507(new DeathReconstructionScreen(screen)))
                    .method_46434(scaledWidth / 2 - 100, scaledHeight / 4 + 96, 200, 20)
                    .method_46431());
        });

        NexusRuntime.logger().info(LogCategory.CORE, "NEXUS client initialised.");
    }

    private static void onClientTick(class_310 client) {
        // The first launch opens a welcome screen, once.
        showWelcomeIfNeeded(client);

        NexusKeys.handle(client);

        NexusCore core = NexusRuntime.core();
        var player = client.field_1724;
        var world = client.field_1687;
        if (core == null || player == null || world == null) {
            return; // stopped, on a title screen, or between worlds
        }

        // nanoTime measures this tick's cost. currentTimeMillis is the wall-clock time shared by
        // the tracker, the combat watcher and the core.
        long started = System.nanoTime();
        long now = System.currentTimeMillis();

        // The tracker runs first, so any staleness it reports invalidates the cache before this
        // tick's CONTEXT.build.
        STATE.tick(player, world, now);
        if (STATE.pollContextStale()) {
            CONTEXT.invalidate();
        }

        PlayerContext context = CONTEXT.build(player, world);
        CombatWatcher.tick(world, now);
        core.tick(context, now);

        double elapsedMillis = (System.nanoTime() - started) / 1_000_000.0;
        // This is an exponential moving average that gives the new sample a weight of 0.05. From
        // 2.0 ms, a 4.0 ms tick gives 2.0*0.95 + 4.0*0.05 = 2.1 ms. It starts at 0 and only
        // changes on ticks that get past the early return.
        averageTickMillis = averageTickMillis * 0.95 + elapsedMillis * 0.05;
    }

    private static void showWelcomeIfNeeded(class_310 client) {
        if (welcomeShown || !NexusRuntime.isFirstLaunch()) {
            return;
        }
        // Shown only once the title screen is up.
        if (client.field_1755 instanceof class_442) {
            // The flag is set before the screen opens, so the welcome appears at most once per
            // client run, even while isFirstLaunch still returns true.
            welcomeShown = true;
            client.method_1507(new FirstLaunchScreen());
        }
    }

    /** Rolling client-tick cost in milliseconds. */
    public static double averageTickMillis() {
        return averageTickMillis;
    }

}
