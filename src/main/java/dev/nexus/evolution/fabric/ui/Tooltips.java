/*
 * Holds one pending tooltip in static fields shared by every caller, so the last hover or set
 * before a draw wins. drawAndClear paints that tooltip once, clamped to the screen, and empties
 * the slot for the next frame.
 */
package dev.nexus.evolution.fabric.ui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Deferred single-slot tooltips. {@link #hover} or {@link #set} records the
 * text; {@link #drawAndClear} paints the recorded tooltip once and clears it.
 */
public final class Tooltips {

    private static class_2561 pending;
    private static int mouseX;
    private static int mouseY;

    private Tooltips() {}

    public static void hover(int cursorX, int cursorY, int x, int y, int width, int height, class_2561 text) {
        // Records only when the text is non-null and the cursor lies inside the given rectangle.
        // Otherwise any earlier pending tooltip is kept.
        if (text != null && Draw.hovered(cursorX, cursorY, x, y, width, height)) {
            pending = text;
            mouseX = cursorX;
            mouseY = cursorY;
        }
    }

    public static void set(class_2561 text, int cursorX, int cursorY) {
        // Unlike hover, this records without any check, so passing null clears the slot.
        pending = text;
        mouseX = cursorX;
        mouseY = cursorY;
    }

    public static void drawAndClear(class_332 ctx, class_327 textRenderer, int screenWidth, int screenHeight) {
        if (pending == null) {
            return;
        }
        class_2561 text = pending;
        // The slot is cleared before drawing, so each recorded tooltip is painted by one call
        // only.
        pending = null;

        int textWidth = textRenderer.method_27525(text);
        int boxWidth = textWidth + 10;
        int boxHeight = textRenderer.field_2000 + 8;
        // The box sits 10 pixels right of the cursor unless that would cross the right edge.
        // Vertically it sits above the cursor and is kept at least 2 pixels inside the top and
        // bottom edges.
        int x = Math.min(mouseX + 10, screenWidth - boxWidth - 2);
        int y = Math.max(2, Math.min(mouseY - boxHeight - 2, screenHeight - boxHeight - 2));

        Draw.panel(ctx, x, y, boxWidth, boxHeight, Theme.PANEL_RAISED, Theme.ACCENT_SOFT);
        Draw.text(ctx, textRenderer, text, x + 5, y + 4, Theme.TEXT);
    }
}
