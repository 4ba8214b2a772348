/*
 * Draws a dashboard tab that lists stored waypoints sorted by distance from the player, beside a
 * square plot of the waypoints in the player's dimension, and handles remove clicks and list
 * scrolling. Each render pulls fresh core and snapshot objects from the suppliers, places the plot
 * at the right edge, stores the list rectangle in fields, and rebuilds the parallel removeButtons
 * and removeIds lists for the rows it draws. mouseClicked and mouseScrolled read those fields, so
 * they act on the geometry of the most recent render.
 */
package dev.nexus.evolution.fabric.ui.panel;

import dev.nexus.evolution.core.DashboardSnapshot;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.Position;
import dev.nexus.evolution.fabric.NexusKeys;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.ui.Draw;
import dev.nexus.evolution.fabric.ui.Panel;
import dev.nexus.evolution.fabric.ui.Theme;
import dev.nexus.evolution.fabric.ui.Tooltips;
import dev.nexus.evolution.memory.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** World tab: waypoints listed by distance, next to a small plot of the current dimension. */
public final class WorldPanel implements Panel {

    /**
     * Vertical pixels per waypoint row; each row draws a name line at y+1 and a detail line at
     * y+10.
     */
    private static final int ROW_HEIGHT = 20;

    private final Supplier<NexusCore> cores;
    private final Supplier<DashboardSnapshot> snapshots;
    /**
     * Hit boxes as {x, y, width, height} of the remove glyphs drawn on the last render; index i
     * matches removeIds index i, so both lists are cleared and appended together.
     */
    private final List<int[]> removeButtons = new ArrayList<>();
    private final List<String> removeIds = new ArrayList<>();
    /**
     * Index of the first waypoint row shown; reset when the tab is shown, lowered by wheel input
     * and clamped during render.
     */
    private int scroll;
    /**
     * List rectangle from the last render, reused by mouseScrolled to test whether the wheel is
     * over the list.
     */
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;

    public WorldPanel(Supplier<NexusCore> cores, Supplier<DashboardSnapshot> snapshots) {
        this.cores = cores;
        this.snapshots = snapshots;
    }

    @Override
    public class_2561 title() {
        return class_2561.method_43471("nexus.ui.tab.world");
    }

    @Override
    public void onShown() {
        scroll = 0;
    }

    @Override
    public void render(class_332 context, class_327 renderer, int x, int y, int width, int height,
                       int mouseX, int mouseY, float tickDelta) {
        // Either supplier may yield null; then nothing is drawn and the hit boxes from the
        // previous render are left as they were.
        NexusCore core = cores.get();
        DashboardSnapshot snapshot = snapshots.get();
        if (core == null || snapshot == null) {
            return;
        }
        // Copied into a new list so the sort below reorders only this copy.
        List<Waypoint> waypoints = new ArrayList<>(core.worldMemory().all());

        // The plot is a square at most 118 pixels wide, pinned to the right edge; with height 100
        // it is 100 wide and starts at x + width - 100.
        int plotSize = Math.min(height, 118);
        int plotX = x + width - plotSize;
        renderPlot(context, renderer, waypoints, snapshot, plotX, y, plotSize);

        listX = x;
        listY = y;
        // Six pixels separate the list from the plot, and the bottom 14 pixels are kept for the
        // structure count line.
        listWidth = width - plotSize - 6;
        listHeight = height - 14;

        // A structure count of zero shows the server-limit text instead of the number.
        Draw.labelledValue(context, renderer, class_2561.method_43471("nexus.ui.world.structures"),
                core.explorationAnalyzer().structureCount() > 0
                        ? String.valueOf(core.explorationAnalyzer().structureCount())
                        : class_2561.method_43471("nexus.ui.common.server_limit").getString(),
                listX, y + height - 14 + 2, listWidth, Theme.TEXT_FAINT);

        if (waypoints.isEmpty()) {
            Draw.text(context, renderer, Draw.truncate(renderer,
                    class_2561.method_43469("nexus.ui.world.empty", NexusKeys.waypointKeyName()).getString(),
                    listWidth), listX, listY + 4, Theme.TEXT_MUTED);
            return;
        }
        // Waypoints that cannot be measured get Double.MAX_VALUE from distance, so they sort after
        // every measurable one.
        waypoints.sort((first, second) -> Double.compare(
                distance(first, snapshot), distance(second, snapshot)));

        // Clamps scroll so the last page stays full: with 10 waypoints and listHeight 86,
        // visibleRows is 4 and scroll is held in 0..6; with fewer waypoints than rows it is forced
        // to 0.
        int visibleRows = Math.max(1, listHeight / ROW_HEIGHT);
        scroll = Math.max(0, Math.min(scroll, Math.max(0, waypoints.size() - visibleRows)));
        removeButtons.clear();
        removeIds.clear();
        // method_44379 takes the list rectangle's corners and is paired with method_44380 after
        // the loop.
        context.method_44379(listX, listY, listX + listWidth, listY + listHeight);
        int row = listY;
        // Stops at the list end or once a row would start below the list rectangle, so the last
        // drawn row may extend past its bottom edge.
        for (int i = scroll; i < waypoints.size() && row < listY + listHeight; i++, row += ROW_HEIGHT) {
            renderRow(context, renderer, waypoints.get(i), snapshot, listX, row, listWidth, mouseX, mouseY);
        }
        context.method_44380();
    }

    private void renderRow(class_332 context, class_327 renderer, Waypoint waypoint,
                           DashboardSnapshot snapshot, int x, int y, int width, int mouseX, int mouseY) {
        int color = Theme.waypointColor(waypoint.type());
        Draw.text(context, renderer, Theme.waypointGlyph(waypoint.type()), x, y + 1, color);
        // Unnamed waypoints fall back to the translated label of their type.
        String name = waypoint.hasName() ? waypoint.name()
                : NexusText.resolveKey(waypoint.type().messageKey());
        if (waypoint.automatic()) {
            name = name + "  (" + class_2561.method_43471("nexus.ui.world.auto").getString() + ")";
        }
        // The truncation width leaves 30 pixels for the 12-pixel glyph column and the remove glyph
        // on the right.
        Draw.text(context, renderer, Draw.truncate(renderer, name, width - 30),
                x + 12, y + 1, Theme.TEXT);
        String detail = waypoint.position().shortString();
        double distance = distance(waypoint, snapshot);
        // The MAX_VALUE sentinel from distance suppresses the distance text.
        if (distance < Double.MAX_VALUE) {
            detail = detail + "  -  " + class_2561.method_43469(
                    "nexus.ui.world.distance", Draw.count(Math.round(distance))).getString();
        }
        Draw.text(context, renderer, Draw.truncate(renderer, detail, width - 30),
                x + 12, y + 10, Theme.TEXT_FAINT);

        // The same 10x10 box that is drawn and hovered is recorded, so mouseClicked tests exactly
        // what the user sees.
        int buttonX = x + width - 10;
        boolean hovered = Draw.hovered(mouseX, mouseY, buttonX, y, 10, 10);
        Draw.text(context, renderer, "✕", buttonX, y + 1, hovered ? Theme.BAD : Theme.TEXT_FAINT);
        Tooltips.hover(mouseX, mouseY, buttonX, y, 10, 10,
                class_2561.method_43471("nexus.tooltip.remove_waypoint"));
        removeButtons.add(new int[]{buttonX, y, 10, 10});
        removeIds.add(waypoint.id());
    }

    private void renderPlot(class_332 context, class_327 renderer, List<Waypoint> waypoints,
                            DashboardSnapshot snapshot, int x, int y, int size) {
        Draw.panel(context, x, y, size, size, Theme.PANEL_SUNKEN, Theme.BORDER);
        Position player = snapshot.position();
        // Bounds start at the extremes so the first included point sets them; if they are still
        // untouched after both steps, nothing was plotted.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        List<Waypoint> plotted = new ArrayList<>();
        for (Waypoint waypoint : waypoints) {
            // A null snapshot dimension disables this filter, so every waypoint is plotted.
            if (snapshot.dimension() != null && !snapshot.dimension().equals(waypoint.dimension())) {
                continue;
            }
            plotted.add(waypoint);
            minX = Math.min(minX, waypoint.position().x());
            maxX = Math.max(maxX, waypoint.position().x());
            minZ = Math.min(minZ, waypoint.position().z());
            maxZ = Math.max(maxZ, waypoint.position().z());
        }
        // Including the player in the bounds keeps the crosshair inside the plot, since no point
        // is more than half the span from the centre.
        if (player != null) {
            minX = Math.min(minX, player.x());
            maxX = Math.max(maxX, player.x());
            minZ = Math.min(minZ, player.z());
            maxZ = Math.max(maxZ, player.z());
        }
        // True only when no waypoint matched and the player position is null; the legend text is
        // shown instead.
        if (minX == Double.MAX_VALUE) {
            Draw.text(context, renderer, Draw.truncate(renderer,
                    class_2561.method_43471("nexus.ui.world.legend").getString(), size - 8),
                    x + 4, y + size / 2, Theme.TEXT_FAINT);
            return;
        }

        // Both axes share one scale from the larger extent, floored at 32 blocks; a lone waypoint
        // with no player gives span 32 and sits at the plot centre.
        double span = Math.max(32.0, Math.max(maxX - minX, maxZ - minZ));
        double centreX = (minX + maxX) / 2.0;
        double centreZ = (minZ + maxZ) / 2.0;
        // Offsets from the centre reach at most half of inner, leaving a 6-pixel margin on each
        // side.
        int inner = size - 12;
        for (Waypoint waypoint : plotted) {
            int px = plot(waypoint.position().x(), centreX, span, x + size / 2, inner);
            int pz = plot(waypoint.position().z(), centreZ, span, y + size / 2, inner);
            Draw.rect(context, px - 1, pz - 1, 3, 3, Theme.waypointColor(waypoint.type()));
        }
        if (player != null) {
            // Player crosshair on top of the waypoint dots.
            int px = plot(player.x(), centreX, span, x + size / 2, inner);
            int pz = plot(player.z(), centreZ, span, y + size / 2, inner);
            Draw.rect(context, px - 2, pz, 5, 1, Theme.TEXT);
            Draw.rect(context, px, pz - 2, 1, 5, Theme.TEXT);
        }
    }

    /**
     * Maps a world coordinate to the screen: value 100, centre 80, span 40, screenCentre 200,
     * inner 106 gives 200 + 0.5 * 106 = 253.
     */
    private static int plot(double value, double centre, double span, int screenCentre, int inner) {
        return (int) Math.round(screenCentre + ((value - centre) / span) * inner);
    }

    /**
     * Returns Double.MAX_VALUE when the player position is unknown or when a non-null snapshot
     * dimension differs from the waypoint's.
     */
    private static double distance(Waypoint waypoint, DashboardSnapshot snapshot) {
        Position player = snapshot.position();
        boolean elsewhere = snapshot.dimension() != null && !snapshot.dimension().equals(waypoint.dimension());
        return player == null || elsewhere ? Double.MAX_VALUE : waypoint.position().distanceTo(player);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; a click on a remove box is consumed even when core is null.
        if (button != 0) {
            return false;
        }
        NexusCore core = cores.get();
        for (int i = 0; i < removeButtons.size(); i++) {
            int[] bounds = removeButtons.get(i);
            if (Draw.hovered((int) mouseX, (int) mouseY, bounds[0], bounds[1], bounds[2], bounds[3])) {
                if (core != null) {
                    core.removeWaypoint(removeIds.get(i));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!Draw.hovered((int) mouseX, (int) mouseY, listX, listY, listWidth, listHeight)) {
            return false;
        }
        // Moves one row per event whatever the wheel magnitude, with a positive amount scrolling
        // up; the upper bound is applied by the next render's clamp.
        scroll = Math.max(0, scroll - (int) Math.signum(amount));
        return true;
    }
}
