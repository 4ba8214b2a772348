/* Stand-in for Minecraft's MinecraftClient (host part; not the mod). */
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/**
 * The one game client. Besides what the mod reads, it has a few driver members through
 * which the example and the tests act as the game and the player.
 */
public final class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();

    /** Driver: breaks, places and attacks as the player. */
    public final class_636 interactionManager = new class_636(this);
    /** Driver: the registered key bindings. */
    public final List<class_304> keyBindings = new ArrayList<>();
    /** Driver: the frame rate the client reports. */
    public int fps = 60;
    /** Driver: the session's user name. */
    public String username = "Player";

    private final class_1041 window = new class_1041(480, 270);
    private final class_1076 languageManager = new class_1076();
    private final class_9779 tickCounter = new class_9779();
    private class_1132 server;
    private class_642 serverEntry;
    private class_634 networkHandler;

    private class_310() {
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public boolean method_1542() {
        return server != null;
    }

    public class_320 method_1548() {
        return new class_320(username);
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_1132 method_1576() {
        return server;
    }

    public int method_47599() {
        return fps;
    }

    /** Makes {@code screen} current; a screen is sized, loses its old buttons, is initialised, then AFTER_INIT fires. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // A null screen just closes here, while Minecraft opens the title screen when no world is
        // loaded.
        if (screen == null) {
            return;
        }
        int width = window.method_4486();
        int height = window.method_4502();
        screen.field_22787 = this;
        screen.field_22789 = width;
        screen.field_22790 = height;
        screen.field_22793 = field_1772;
        screen.buttons.clear();
        screen.method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, width, height);
    }

    // ---- Driver: the game and the player ----------------------------------

    /** One client tick. */
    public void tick() {
        // Only END_CLIENT_TICK fires here, while Fabric also fires START_CLIENT_TICK at the start
        // of each real tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Opens a single-player world saved in {@code saveDir}. */
    public void joinSingleplayer(Path saveDir, String levelName, class_638 world, class_746 player) {
        server = new class_1132(saveDir, levelName);
        serverEntry = null;
        join(world, player);
    }

    /** Connects to a server (or a realm). */
    public void joinServer(String name, String address, boolean realm, class_638 world, class_746 player) {
        server = null;
        serverEntry = new class_642(name, address, realm);
        join(world, player);
    }

    private void join(class_638 world, class_746 player) {
        networkHandler = new class_634();
        networkHandler.players.put(player.method_5667(), new class_640());
        field_1687 = world;
        field_1724 = player;
        method_1507(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, null, this);
    }

    /** The player moves to another dimension: the world is replaced, no events fire. */
    public void changeWorld(class_638 world) {
        field_1687 = world;
    }

    /** Leaves the world or server. */
    public void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        field_1687 = null;
        field_1724 = null;
        server = null;
        serverEntry = null;
        networkHandler = null;
    }

    /** Begins to stop the client. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** Draws one frame with the cursor at (x, y): the open screen, or else the HUD. */
    public class_332 render(int mouseX, int mouseY) {
        class_332 context = new class_332();
        // Minecraft draws the HUD under an open screen while in a world, but this stub draws one
        // or the other.
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 1.0f);
        } else {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        return context;
    }

    /** A left click at (x, y). */
    public class_332 click(int x, int y) {
        return click(x, y, 0);
    }

    /** Draws a frame with the cursor at (x, y), then clicks the open screen there; returns that frame. */
    public class_332 click(int x, int y, int button) {
        class_332 frame = render(x, y);
        if (field_1755 != null) {
            field_1755.method_25402(new class_11909(x, y, button), false);
        }
        return frame;
    }

    /** Draws a frame with the cursor at (x, y), then scrolls the open screen there. */
    public void scroll(int x, int y, double amount) {
        render(x, y);
        if (field_1755 != null) {
            field_1755.method_25401(x, y, 0, amount);
        }
    }

    /** A key press: to the open screen, or else to every key binding on that key. */
    public void pressKey(int glfwKey) {
        if (field_1755 != null) {
            field_1755.method_25404(new class_11908(glfwKey, 0, 0));
            return;
        }
        for (class_304 binding : keyBindings) {
            if (binding.code() == glfwKey) {
                binding.press();
            }
        }
    }
}
