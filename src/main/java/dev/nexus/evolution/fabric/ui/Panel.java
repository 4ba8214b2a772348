package dev.nexus.evolution.fabric.ui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** One tab of the {@link DashboardScreen}: a title and a body drawn into the content area. */
public interface Panel {

    class_2561 title();

    void render(class_332 ctx, class_327 tr, int x, int y, int w, int h, int mouseX, int mouseY, float delta);

    /** Called when the tab becomes the active one. */
    default void onShown() {
    }

    /** Returns whether the click was handled. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Returns whether the scroll was handled. */
    default boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return false;
    }
}
