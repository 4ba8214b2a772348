/* Stand-in for Minecraft's KeyInput (host part; not the mod). */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A key press; the stand-in looks only at the GLFW key code. */
public final class class_11908 {

    final int key;

    public class_11908(int key, int scancode, int modifiers) {
        this.key = key;
    }

    /** isTab. */
    public boolean method_74236() {
        return key == GLFW.GLFW_KEY_TAB;
    }

    /** asNumber: the digit of a number key, else -1. */
    public int method_74237() {
        return key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9 ? key - GLFW.GLFW_KEY_0 : -1;
    }
}
