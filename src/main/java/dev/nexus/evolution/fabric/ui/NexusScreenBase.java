/*
 * Provides the common layout for the mod's screens: a centred framed window with a header, a
 * subclass-drawn body and a footer strip. method_25426 sizes and centres the frame, and each
 * render pass draws the backdrop, then the frame, header, body and footer, and finally any queued
 * tooltips. While the window opens, its top edge starts slightly low and eases upward. Each render
 * also records the mouse position, which subclasses read through cursorX and cursorY when handling
 * clicks.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.config.AnimationLevel;
import dev.nexus.evolution.fabric.NexusRuntime;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The shared screen scaffold: a centred window drawn from plain rectangles, a header,
 * and a thin footer status strip. Subclasses render their content through
 * {@link #renderBody}.
 */
public abstract class NexusScreenBase extends class_437 {
    /** Upper bound on the window's size, in scaled GUI pixels. */
    private static final int MAX_WIDTH = 440;
    private static final int MAX_HEIGHT = 252;
    /**
     * Length of the open animation in milliseconds.
     */
    private static final long OPEN_MILLIS = 180L;

    /**
     * Set in method_25426 and read by subclasses to place their content.
     */
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;

    /**
     * Set only once, so a later re-run of method_25426 does not restart the open animation.
     */
    private long openedAt;
    private int lastMouseX;
    private int lastMouseY;

    protected NexusScreenBase(class_2561 title) {
        super(title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (openedAt == 0L) {
            openedAt = System.currentTimeMillis();
        }
        // Frame is 24 px smaller than the screen, capped at the maximum; on a 1000 px wide screen
        // it is 440 wide with frameX = (1000 - 440) / 2 = 280.
        frameWidth = Math.min(MAX_WIDTH, field_22789 - 24);
        frameHeight = Math.min(MAX_HEIGHT, field_22790 - 24);
        frameX = (field_22789 - frameWidth) / 2;
        frameY = (field_22790 - frameHeight) / 2;
    }

    /** Fraction of the open animation complete, eased; always 1.0 with animations off. */
    protected double openProgress() {
        if (NexusRuntime.config().animationLevel == AnimationLevel.NONE) {
            return 1.0;
        }
        // Raw progress is elapsed time over 180 ms, e.g. 90 ms gives 0.5 before easing.
        return Draw.ease((System.currentTimeMillis() - openedAt) / (double) OPEN_MILLIS);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Translucent dark fill over the whole screen.
        context.method_25294(0, 0, field_22789, field_22790, Theme.BACKDROP);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Kept so subclasses can hit-test clicks against the position used for this frame's
        // drawing.
        lastMouseX = mouseX;
        lastMouseY = mouseY;

        // The window rises 6 px into place while opening.
        int rise = (int) Math.round((1.0 - openProgress()) * 6.0);
        int top = frameY + rise;
        Draw.panel(context, frameX, top, frameWidth, frameHeight,
                Theme.PANEL, Theme.BORDER_STRONG);
        // Accent rule on the top edge.
        Draw.rect(context, frameX, top, frameWidth, 1, Theme.ACCENT_SOFT);

        renderHeader(context, top);
        // Body receives the animated top, so subclass content rises together with the frame.
        renderBody(context, top, mouseX, mouseY, delta);
        renderFooter(context, top);

        // Called last so tooltips drawn by the body appear above the header and footer.
        Tooltips.drawAndClear(context, field_22793, field_22789, field_22790);
    }

    private void renderHeader(class_332 context, int top) {
        int textY = top + 12;
        Draw.shadowText(context, field_22793, class_2561.method_43471("nexus.ui.title"),
                frameX + 10, textY, Theme.TEXT);
        int titleWidth = field_22793.method_27525(class_2561.method_43471("nexus.ui.title"));
        // Subtitle starts 8 px after the measured title width.
        Draw.text(context, field_22793, class_2561.method_43471("nexus.ui.subtitle"),
                frameX + 10 + titleWidth + 8, textY, Theme.TEXT_FAINT);

        class_2561 right = headerRight();
        if (right != null) {
            int width = field_22793.method_27525(right);
            Draw.text(context, field_22793, right,
                    frameX + frameWidth - 10 - width, textY, Theme.TEXT_MUTED);
        }

        // Divider sits 12 px above the bottom of the header band.
        Draw.rect(context, frameX + 1, top + Theme.HEADER_HEIGHT - 12, frameWidth - 2, 1, Theme.BORDER);
    }

    private void renderFooter(class_332 context, int top) {
        int y = top + frameHeight - Theme.FOOTER_HEIGHT;
        Draw.rect(context, frameX + 1, y, frameWidth - 2, 1, Theme.BORDER);
        class_2561 hint = footerHint();
        if (hint != null) {
            Draw.text(context, field_22793, hint, frameX + 10, y + 6, Theme.TEXT_FAINT);
        }
        // The read-only warning is right-aligned in the footer and shares its row with the
        // left-aligned hint.
        if (NexusRuntime.core() != null && NexusRuntime.core().isReadOnlySave()) {
            class_2561 warning = class_2561.method_43471("nexus.ui.common.readonly");
            int width = field_22793.method_27525(warning);
            Draw.text(context, field_22793, warning,
                    frameX + frameWidth - 10 - width, y + 6, Theme.WARN);
        }
    }

    protected abstract void renderBody(class_332 context, int top, int mouseX, int mouseY, float delta);

    /** Optional right-aligned header text. */
    protected class_2561 headerRight() {
        return null;
    }

    /** Optional footer hint text. */
    protected class_2561 footerHint() {
        return null;
    }

    /** Left edge of the content area inside the margin. */
    protected int contentX() {
        return frameX + 10;
    }

    /** Usable content width inside the margins. */
    protected int contentWidth() {
        return frameWidth - 20;
    }

    /**
     * Returns the position from the last render, not the live cursor.
     */
    protected int cursorX() {
        return lastMouseX;
    }

    protected int cursorY() {
        return lastMouseY;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
