/*
 * Shows the last death record from NexusCore's death tracker, re-read on every render, in two
 * columns: stat rows and a list of recent moments on the left, a square route plot with a toggle
 * button on the right. The plot is filled only once the toggle is on. The button's rectangle is
 * stored during each render and reused by the click handler, so clicks are tested where it was
 * last drawn. Closing returns to the screen passed to the constructor.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.analytics.CombatSession;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.death.DeathRecord;
import dev.nexus.evolution.fabric.NexusRuntime;
import dev.nexus.evolution.fabric.NexusText;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The interactive death report: the final seconds leading up to a death, where you died, what you died to, and what the
 * player was carrying.
 */
public final class DeathReconstructionScreen extends NexusScreenBase {

    /**
     * Restored by the method_25419 override instead of simply closing.
     */
    private final class_437 parent;
    /**
     * Starts false and flips only on a left click inside the route button.
     */
    private boolean showRoute;

    /**
     * Written by renderBody and read by the click handler; before the first render the width is
     * zero, so the hit test cannot match.
     */
    private int routeButtonX;
    private int routeButtonY;
    private int routeButtonWidth;

    public DeathReconstructionScreen(class_437 parent) {
        super(class_2561.method_43471("nexus.ui.death.title"));
        this.parent = parent;
    }

    /**
     * No core or no recorded death both give null, which renderBody shows as the "none" message.
     */
    private DeathRecord record() {
        NexusCore core = NexusRuntime.core();
        return core == null ? null : core.deathTracker().lastDeath().orElse(null);
    }

    @Override
    protected class_2561 headerRight() {
        return class_2561.method_43471("nexus.ui.death.title");
    }

    @Override
    protected void renderBody(class_332 context, int top, int mouseX, int mouseY, float delta) {
        class_327 renderer = field_22793;
        int x = contentX();
        int y = top + Theme.HEADER_HEIGHT;
        int width = contentWidth();

        DeathRecord record = record();
        if (record == null) {
            Draw.text(
                    context, renderer, class_2561.method_43471("nexus.ui.death.none"), x, y, Theme.TEXT_MUTED);
            return;
        }

        // Two columns split by a 6 px gutter; a width of 300 gives 147 px each.
        int columnWidth = (width - 6) / 2;

        // Left column: the report itself.
        Draw.labelledValue(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.cause"),
                record.hasCause() ? Draw.truncate(renderer, record.cause(), columnWidth - 40)
                        : class_2561.method_43471("nexus.ui.common.unavailable")
                                .getString(),
                x,
                y,
                columnWidth,
                record.hasCause() ? Theme.BAD : Theme.TEXT_FAINT);
        // Stat rows are 14 px apart; the cause is truncated to leave room for its label.
        y += 14;
        Draw.labelledValue(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.location"),
                record.dimension() == null
                        ? class_2561.method_43471("nexus.ui.common.unavailable")
                                .getString()
                        : NexusText.prettyId(record.dimension()),
                x,
                y,
                columnWidth,
                Theme.TEXT);
        y += 14;
        Draw.labelledValue(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.coordinates"),
                record.hasPosition()
                        ? record.position().shortString()
                        : class_2561.method_43471("nexus.ui.common.unavailable")
                                .getString(),
                x,
                y,
                columnWidth,
                Theme.TEXT);
        y += 14;
        Draw.labelledValue(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.items"),
                itemsValue(record),
                x,
                y,
                columnWidth,
                Theme.TEXT_MUTED);
        // The combat summary is truncated to 30 px less than the column.
        y += 14;
        Draw.labelledValue(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.combat"),
                Draw.truncate(renderer, combatValue(), columnWidth - 30),
                x,
                y,
                columnWidth,
                Theme.TEXT_MUTED);
        // A larger 18 px step separates the stat rows from the moments heading.
        y += 18;

        Draw.text(
                context, renderer, class_2561.method_43471("nexus.ui.death.recent"), x, y, Theme.TEXT_MUTED);
        y += 12;
        // The list stops 24 px above the usual footer margin, and the plot height below is capped
        // by the same line.
        int listBottom = top + frameHeight - Theme.FOOTER_HEIGHT - 6 - 24;
        List<DeathRecord.Moment> moments = record.moments();
        // The loop below then runs zero times, so the placeholder is the only row.
        if (moments.isEmpty()) {
            Draw.text(
                    context, renderer, class_2561.method_43471("nexus.ui.common.unavailable"), x + 6, y, Theme.TEXT_FAINT);
        }
        // Walks from the last element back to the first, 11 px per row, and stops once y reaches
        // listBottom, so entries at the end of the list are kept when space runs out.
        for (int i = moments.size() - 1; i >= 0 && y < listBottom; i--, y += 11) {
            DeathRecord.Moment moment = moments.get(i);
            Draw.rect(context, x + 2, y + 2, 2, 2, Theme.BAD);
            // The enum name is lower-cased with Locale.ROOT so the result does not depend on the
            // default locale; the subject is appended only when present.
            String label = NexusText.prettyId(moment.type().name().toLowerCase(Locale.ROOT))
                    + (moment.subject() == null ? "" : " - " + NexusText.prettyId(moment.subject()));
            Draw.text(
                    context, renderer, Draw.truncate(renderer, label, columnWidth), x + 10, y, Theme.TEXT);
            // Integer division truncates, so an offset of 2999 ms shows as 2.
            String when = class_2561.method_43469(
                            "nexus.ui.death.seconds_before", String.valueOf(moment.offsetMillis() / 1000L))
                    .getString();
            // The time is right-aligned to the column's edge by subtracting its rendered width.
            Draw.text(
                    context,
                    renderer,
                    when,
                    x + columnWidth - renderer.method_1727(when),
                    y,
                    Theme.TEXT_FAINT);
        }

        // Right column: the route plot, shown on request.
        int plotX = x + columnWidth + 6;
        // The plot's top lines up with the first stat row.
        int plotY = top + Theme.HEADER_HEIGHT;
        // The square's side is the smaller of the column width and the room above listBottom; a
        // 147 px column with 120 px of room gives 120.
        int plotSize = Math.min(columnWidth, listBottom - plotY);
        renderRoute(context, renderer, record, plotX, plotY, plotSize);

        // Stored for method_25402, which hit-tests against these fields.
        routeButtonWidth = columnWidth;
        routeButtonX = plotX;
        routeButtonY = plotY + plotSize + 6;
        boolean hovered =
                Draw.hovered(mouseX, mouseY, routeButtonX, routeButtonY, routeButtonWidth, 16);
        // showRoute drives the button's active style, so it shows the accent fill while the plot
        // is on.
        Draw.button(
                context,
                renderer,
                class_2561.method_43471("nexus.ui.death.route"),
                routeButtonX,
                routeButtonY,
                routeButtonWidth,
                16,
                hovered,
                showRoute);
        Tooltips.hover(
                mouseX,
                mouseY,
                routeButtonX,
                routeButtonY,
                routeButtonWidth,
                16,
                class_2561.method_43471("nexus.tooltip.route"));
    }

    private void renderRoute(class_332 context, class_327 renderer, DeathRecord record, int x, int y, int size) {
        // The empty frame is drawn even while the route is hidden.
        Draw.panel(context, x, y, size, size, Theme.PANEL_SUNKEN, Theme.BORDER);
        if (!showRoute) {
            return;
        }
        if (!record.hasPath()) {
            Draw.text(
                    context,
                    renderer,
                    Draw.truncate(renderer, class_2561.method_43471("nexus.ui.death.route_unavailable").getString(), size - 8),
                    x + 5,
                    y + size / 2,
                    Theme.TEXT_FAINT);
            return;
        }
        List<Position> path = record.path();
        // The max starts at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // double, not the most negative.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // Only x and z feed the bounds, so the plot is a top-down view and height is ignored.
        for (Position point : path) {
            minX = Math.min(minX, point.x());
            maxX = Math.max(maxX, point.x());
            minZ = Math.min(minZ, point.z());
            maxZ = Math.max(maxZ, point.z());
        }
        // Fit the trail's bounding box into the plot, centred on its midpoint.
        double span = Math.max(16.0, Math.max(maxX - minX, maxZ - minZ));
        // The span is at least 16 blocks, so a single point or short trail is not blown up, and
        // both axes share one scale so the trail keeps its shape.
        double originX = (minX + maxX) / 2;
        double originZ = (minZ + maxZ) / 2;
        // Leaves a 6 px margin on each side of the plot.
        int inner = size - 12;
        for (int i = 0; i < path.size(); i++) {
            Position point = path.get(i);
            // For x from 0 to 40, origin 20 and span 40, the point at 40 lands at x + size/2 +
            // inner/2, which is 6 px inside the right edge.
            int px = (int) Math.round(x + size / 2.0 + ((point.x() - originX) / span) * inner);
            int pz = (int) Math.round(y + size / 2.0 + ((point.z() - originZ) / span) * inner);
            // The death itself is drawn larger than the breadcrumbs.
            boolean last = i == path.size() - 1;
            // The final point is a 3 by 3 square shifted up and left by one so it centres on the
            // spot; the others are single pixels.
            Draw.rect(context, px - (last ? 1 : 0), pz - (last ? 1 : 0), last ? 3 : 1, last ? 3 : 1,
                    last ? Theme.BAD : Theme.ACCENT_SOFT);
        }
    }

    /**
     * A summary appears only when the analyzer's last session ended in death; otherwise the row
     * reads as unavailable.
     */
    private String combatValue() {
        NexusCore core = NexusRuntime.core();
        CombatSession session = core == null ? null : core.combatAnalyzer().lastSession();
        if (session == null || !session.endedInDeath()) {
            return class_2561.method_43471("nexus.ui.common.unavailable").getString();
        }
        // Damage values are rounded to whole numbers, and %.0f rounds the duration half-up, so
        // 12.5 seconds shows as 13.
        return class_2561.method_43469(
                        "nexus.ui.death.combat_summary",
                        Math.round(session.damageDealt()),
                        Math.round(session.damageTaken()),
                        session.hits(),
                        String.format("%.0f", session.durationSeconds()))
                .getString();
    }

    private String itemsValue(DeathRecord record) {
        if (!record.itemsKnown()) {
            return class_2561.method_43471("nexus.ui.common.unavailable").getString();
        }
        return record.items().isEmpty() ? "0" : String.valueOf(record.items().size());
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 toggles the route; other buttons and misses go to the base class.
        if (click.method_74245() == 0
                && Draw.hovered(
                        cursorX(), cursorY(), routeButtonX, routeButtonY, routeButtonWidth, 16)) {
            showRoute = !showRoute;
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25419() {
        // Replaces this screen with the parent instead of the default close behaviour.
        field_22787.method_1507(parent);
    }
}
