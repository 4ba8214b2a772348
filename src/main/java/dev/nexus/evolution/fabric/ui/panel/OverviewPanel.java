/*
 * Draws the default dashboard page from the current snapshot. A left column shows live position,
 * health, food, armour and level values; a right column shows lifetime and session totals. Below
 * them sit a full-width button and, above it, a one-line preview of the first recommendation.
 * render stores the button rectangle in fields that mouseClicked reads, running the supplied
 * openAdvice action on a left click inside it. A null snapshot draws nothing and leaves the stored
 * rectangle as it was.
 */
package dev.nexus.evolution.fabric.ui.panel;

import dev.nexus.evolution.core.DashboardSnapshot;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.ui.Draw;
import dev.nexus.evolution.fabric.ui.Panel;
import dev.nexus.evolution.fabric.ui.Theme;
import dev.nexus.evolution.fabric.ui.Tooltips;
import dev.nexus.evolution.recommend.Recommendation;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The default screen: live wellbeing figures, lifetime stats, and a button that opens
 * "what now?".
 */
public final class OverviewPanel implements Panel {

    private static final int BUTTON_HEIGHT = 18;

    private final Supplier<DashboardSnapshot> snapshots;
    private final Runnable openAdvice;

    /**
     * Written on each frame by render; before the first frame all three are zero.
     */
    private int buttonX, buttonY, buttonWidth;

    public OverviewPanel(Supplier<DashboardSnapshot> snapshots, Runnable openAdvice) {
        this.snapshots = snapshots;
        this.openAdvice = openAdvice;
    }

    @Override
    public class_2561 title() {
        return class_2561.method_43471("nexus.ui.tab.overview");
    }

    @Override
    public void render(class_332 ctx, class_327 tr, int x, int y, int w, int h,
                       int mouseX, int mouseY, float delta) {
        DashboardSnapshot snap = snapshots.get();
        if (snap == null) {
            return;
        }

        // Two columns: live state on the left, lifetime statistics on the right.
        int gutter = 6;
        // Each column gets half of what remains after the 6-pixel gutter; with w 307 a column is
        // 150 wide and the right one starts at x + 156.
        int colW = (w - gutter) / 2;
        int leftX = x;
        int rightX = x + colW + gutter;

        renderLeft(ctx, tr, snap, leftX, y, colW);
        renderRight(ctx, tr, snap, rightX, y, colW);

        // The call to action anchors the bottom.
        buttonWidth = w;
        buttonX = x;
        // The button sits flush with the panel's bottom edge, and the preview line is drawn 12
        // pixels above it.
        buttonY = y + h - BUTTON_HEIGHT;
        boolean hovered = Draw.hovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, BUTTON_HEIGHT);
        Draw.button(ctx, tr, class_2561.method_43471("nexus.ui.overview.whatnow"),
                buttonX, buttonY, buttonWidth, BUTTON_HEIGHT, hovered, true);
        Tooltips.hover(mouseX, mouseY, buttonX, buttonY, buttonWidth, BUTTON_HEIGHT,
                class_2561.method_43471("nexus.tooltip.whatnow"));

        // A one-line preview of the top recommendation above the button.
        Recommendation top = snap.recommendations().isEmpty() ? null : snap.recommendations().get(0);
        if (top != null) {
            String preview = NexusText.resolve(top.title()) + " - "
                    + NexusText.resolve(top.reason());
            Draw.text(ctx, tr, Draw.truncate(tr, preview, w), x, buttonY - 12, Theme.TEXT_MUTED);
        }
    }

    private void renderLeft(class_332 ctx, class_327 tr, DashboardSnapshot snap,
                            int x, int y, int w) {
        // Rows step 14 pixels down in both columns.
        int cy = y;
        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.location"),
                snap.position() == null ? class_2561.method_43471("nexus.ui.common.unavailable").getString()
                        : snap.position().shortString(),
                x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.dimension"),
                NexusText.prettyId(snap.dimension()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.biome"),
                Draw.truncate(tr, NexusText.prettyId(snap.biome()), w / 2), x, cy, w, Theme.TEXT);
        cy += 14;

        // Colour reflects the remaining health ratio.
        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.health"),
                Math.round(snap.health()) + " / " + Math.round(snap.maxHealth()),
                x, cy, w, healthColour(snap));
        cy += 14;

        int food = snap.food();
        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.food"),
                food + " / 20", x, cy, w, food <= 6 ? Theme.WARN : Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.armor"),
                armourValue(snap), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.xp"),
                String.valueOf(snap.xpLevel()), x, cy, w, Theme.TEXT);
    }

    private void renderRight(class_332 ctx, class_327 tr, DashboardSnapshot snap,
                             int x, int y, int w) {
        int cy = y;
        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.playtime"),
                Draw.duration(snap.totalPlayMillis()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.session"),
                Draw.duration(snap.sessionPlayMillis()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.mined"),
                Draw.count(snap.blocksMined()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.placed"),
                Draw.count(snap.blocksPlaced()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.travelled"),
                String.format("%.2f km", snap.distanceKilometres()), x, cy, w, Theme.TEXT);
        cy += 14;

        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.underground"),
                Draw.duration(snap.undergroundMillis()), x, cy, w, Theme.TEXT);
        cy += 14;

        int deaths = snap.deathCount();
        Draw.labelledValue(ctx, tr, class_2561.method_43471("nexus.ui.overview.deaths"),
                String.valueOf(deaths), x, cy, w, deaths > 0 ? Theme.BAD : Theme.TEXT);
    }

    private static String armourValue(DashboardSnapshot snap) {
        // A negative ratio drops the percentage part; otherwise the ratio is shown as a rounded
        // percent, so 0.876 becomes 88%.
        if (snap.armorDurabilityRatio() < 0) {
            return snap.armorPoints() + " / 20";
        }
        return snap.armorPoints() + " / 20  ("
                + Math.round(snap.armorDurabilityRatio() * 100.0D) + "%)";
    }

    private static int healthColour(DashboardSnapshot snap) {
        // A maximum of zero or less counts as full health and avoids dividing by zero; out of 20,
        // health 7 gives 0.35 and is bad, 12 gives 0.6 and warns, and 13 is good.
        double ratio = snap.maxHealth() <= 0 ? 1.0D : snap.health() / snap.maxHealth();
        if (ratio <= 0.35D) {
            return Theme.BAD;
        }
        if (ratio <= 0.6D) {
            return Theme.WARN;
        }
        return Theme.GOOD;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 inside the last drawn rectangle runs the action and consumes the click.
        if (button == 0 && Draw.hovered((int) mouseX, (int) mouseY, buttonX, buttonY, buttonWidth, BUTTON_HEIGHT)) {
            openAdvice.run();
            return true;
        }
        return false;
    }
}
