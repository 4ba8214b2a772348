/*
 * Registers three key bindings in one category and polls them once per client tick. Two of them
 * open DashboardScreen: the plain one, and one built with tab index 4. The third adds a CUSTOM
 * waypoint at the player's coordinates through the active core and reports the result to the
 * player. register must run before handle does anything.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.fabric.bridge.ContextFactory;
import dev.nexus.evolution.fabric.ui.DashboardScreen;
import dev.nexus.evolution.memory.WaypointType;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.lwjgl.glfw.GLFW;

/** Registers and services the mod's key bindings. */
public final class NexusKeys {

    private NexusKeys() {
    }

    private static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(Nexus.id("main"));

    /**
     * These stay null until register assigns all three together. handle checks only dashboard and
     * relies on that order.
     */
    private static class_304 dashboard;
    private static class_304 advice;
    private static class_304 waypoint;

    public static void register() {
        dashboard = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.nexus.dashboard", GLFW.GLFW_KEY_N, CATEGORY));
        advice = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.nexus.recommendations", GLFW.GLFW_KEY_J, CATEGORY));
        waypoint = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.nexus.waypoint", GLFW.GLFW_KEY_B, CATEGORY));
    }

    /** Polled once per client tick; opens screens or marks waypoints. */
    public static void handle(class_310 client) {
        if (dashboard == null) {
            return;
        }
        // Each loop repeats its action for as long as method_1436 keeps returning true, so one
        // call can act on a key more than once.
        while (dashboard.method_1436()) {
            client.method_1507(new DashboardScreen());
        }
        while (advice.method_1436()) {
            // Opens the dashboard on its recommendations tab.
            client.method_1507(new DashboardScreen(4));
        }
        while (waypoint.method_1436()) {
            markHere(client);
        }
    }

    /** Adds a CUSTOM waypoint at the player's position and confirms on the action bar. */
    private static void markHere(class_310 client) {
        NexusCore core = NexusRuntime.core();
        var player = client.field_1724;
        var world = client.field_1687;
        // The player still gets a message when there is no core, instead of the press doing
        // nothing. send checks the player again, so nothing is shown when there is no player.
        if (core == null || player == null || world == null) {
            send(client, NexusText.ui("nexus.message.disabled"));
            return;
        }
        Position position = new Position(player.method_23317(), player.method_23318(), player.method_23321());
        // addWaypoint returns an Optional, and an empty result is reported with the
        // waypoint_failed message.
        boolean added = core.addWaypoint(null, WaypointType.CUSTOM, position,
                ContextFactory.dimensionId(world), System.currentTimeMillis()).isPresent();
        send(client, NexusText.ui(added
                ? "nexus.message.waypoint_added"
                : "nexus.message.waypoint_failed"));
    }

    private static void send(class_310 client, class_2561 message) {
        if (client.field_1724 != null) {
            client.field_1724.method_7353(message, true);
        }
    }

    /** Human name of the waypoint key, for control hints and help cards. */
    public static String waypointKeyName() {
        // Before register runs there is no binding, so the label of the default key, B, is
        // returned.
        return waypoint == null ? "B" : waypoint.method_16007().getString();
    }
}
