/* Stand-in for Minecraft's Screen (host part; not the mod). */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** A screen: background, buttons, clicks on the buttons, and Escape to close. */
public abstract class class_437 {

    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    /** The screen's buttons, as {@code Screens.getButtons} gives them. */
    public final List<class_339> buttons = new ArrayList<>();

    /** title. */
    protected final class_2561 field_22785;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init. */
    protected void method_25426() {
    }

    /** renderBackground: a dim fill. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 button : buttons) {
            button.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** mouseClicked: presses the button under the click. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 button : buttons) {
            if (button.method_25402(click, doubled)) {
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolls reach no child here, while Minecraft passes them to the element under the
        // cursor.
        return false;
    }

    /** keyPressed: Escape closes the screen. */
    public boolean method_25404(class_11908 input) {
        // Minecraft also checks shouldCloseOnEsc first.
        if (input.key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }
}
