/*
 * Shows a one-time welcome window whose body switches between a general text view and a privacy
 * text view, with three equal buttons along the bottom. renderBody draws the selected paragraphs
 * and then lays out the button row, storing its position in buttonY and buttonWidth. method_25402
 * reads those stored values to hit-test clicks, so a click only lands correctly after at least one
 * frame has been drawn. Each exit path, whether the continue button, the settings button or
 * method_25419, first marks the welcome as completed in the shared config and saves it.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.fabric.NexusRuntime;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** The first-launch welcome screen with a privacy view and access to settings. */
public final class FirstLaunchScreen extends NexusScreenBase {
    /**
     * Used for both drawing and hit-testing the buttons, so the two stay aligned.
     */
    private static final int BUTTON_HEIGHT = 18;

    /**
     * Keys drawn in array order as separate wrapped paragraphs when the privacy view is off.
     */
    private static final String[] BODY = {
            "nexus.ui.welcome.body1", "nexus.ui.welcome.body2", "nexus.ui.welcome.body3"
    };
    private static final String[] PRIVACY = {
            "nexus.ui.welcome.privacy1", "nexus.ui.welcome.privacy2", "nexus.ui.welcome.privacy3"
    };

    /**
     * Flipped by the third button; it selects the paragraph set, the header text and the third
     * button's label.
     */
    private boolean privacyView;
    /**
     * Written on each renderBody call and read by click handling; both are zero until the first
     * frame.
     */
    private int buttonY;
    private int buttonWidth;

    public FirstLaunchScreen() {
        super(class_2561.method_43471("nexus.ui.title"));
    }

    @Override
    protected class_2561 headerRight() {
        return class_2561.method_43471(privacyView ? "nexus.ui.welcome.privacy_title" : "nexus.ui.subtitle");
    }

    @Override
    protected void renderBody(class_332 context, int top, int mouseX, int mouseY, float delta) {
        int x = contentX();
        int width = contentWidth();
        // Text starts 4 px below the header band.
        int y = top + Theme.HEADER_HEIGHT + 4;
        for (String key : (privacyView ? PRIVACY : BODY)) {
            // paragraph returns the row after its last line; adding 4 leaves a gap between
            // paragraphs.
            y = paragraph(context, class_2561.method_43471(key).getString(), x, y, width,
                    Theme.TEXT) + 4;
        }
        if (!privacyView) {
            y += 2;
            Draw.rect(context, x, y, width, 1, Theme.BORDER);
            y += 8;
            y = paragraph(context, class_2561.method_43471("nexus.ui.welcome.tracks").getString(), x, y, width,
                    Theme.TEXT_MUTED) + 4;
            paragraph(context, class_2561.method_43471("nexus.ui.welcome.configure").getString(), x, y, width,
                    Theme.TEXT_MUTED);
        }
        buttonY = top + frameHeight - BUTTON_HEIGHT - Theme.FOOTER_HEIGHT - 6;
        // Three buttons share the width, minus two 6 px gaps; for width 420 each is (420 - 12) / 3
        // = 136, placed at x, x + 142 and x + 284, so the last ends at x + 420.
        buttonWidth = (width - 2 * 6) / 3;
        // Only the first button is drawn as primary.
        renderButton(context, 0, class_2561.method_43471("nexus.ui.welcome.continue"), mouseX, mouseY, true);
        renderButton(context, 1, class_2561.method_43471("nexus.ui.welcome.settings"), mouseX, mouseY, false);
        renderButton(context, 2,
                class_2561.method_43471(privacyView ? "nexus.ui.common.back" : "nexus.ui.welcome.privacy"),
                mouseX, mouseY, false);
    }

    private void renderButton(class_332 context, int index, class_2561 label, int mouseX, int mouseY,
                              boolean primary) {
        int x = buttonX(index);
        boolean hovered = Draw.hovered(mouseX, mouseY, x, buttonY, buttonWidth, BUTTON_HEIGHT);
        Draw.button(context, field_22793, label, x, buttonY, buttonWidth, BUTTON_HEIGHT, hovered, primary);
    }

    private int buttonX(int index) {
        return contentX() + index * (buttonWidth + 6);
    }

    /** Draws word-wrapped explanatory text and returns the next free Y. */
    private int paragraph(class_332 context, String text, int x, int y, int width, int color) {
        // Greedy wrap: each space-separated word is added to the current line until the candidate
        // is wider than width, then the line is drawn and the word starts a new one. A word wider
        // than width on an empty line is kept whole rather than split. Empty text leaves line
        // empty, so nothing is drawn and y comes back unchanged.
        int row = y;
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (field_22793.method_1727(candidate) > width && !line.isEmpty()) {
                Draw.text(context, field_22793, line.toString(), x, row, color);
                // Each drawn row advances by the font's field_2000 value plus 1.
                row += field_22793.field_2000 + 1;
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) {
            Draw.text(context, field_22793, line.toString(), x, row, color);
            row += field_22793.field_2000 + 1;
        }
        return row;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Any click whose method_74245 value is not 0 goes straight to the default handling.
        if (click.method_74245() != 0) {
            return super.method_25402(click, doubled);
        }
        for (int index = 0; index < 3; index++) {
            // Hit-testing uses the cursor recorded at the last render, not coordinates from the
            // click object.
            if (!Draw.hovered(cursorX(), cursorY(), buttonX(index), buttonY, buttonWidth, BUTTON_HEIGHT)) {
                continue;
            }
            switch (index) {
                case 0 -> {
                    complete();
                    method_25419();
                }
                case 1 -> {
                    complete();
                    // complete() runs first so the flag is saved before the settings screen
                    // replaces this one.
                    field_22787.method_1507(new SettingsScreen(null));
                }
                default -> privacyView = !privacyView;
            }
            // A hit consumes the click, so the default handling never runs for it.
            return true;
        }
        return super.method_25402(click, doubled);
    }

    private void complete() {
        // Persists immediately so the flag survives even if the game closes before the next save.
        NexusRuntime.config().welcomeCompleted = true;
        NexusRuntime.saveConfig();
    }

    @Override
    public void method_25419() {
        // Any close path marks the welcome as done before clearing the current screen.
        complete();
        field_22787.method_1507(null);
    }
}
