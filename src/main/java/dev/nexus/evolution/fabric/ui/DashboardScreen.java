/*
 * Builds a tabbed screen of five panels that share one cached DashboardSnapshot through suppliers,
 * so each panel reads whatever snapshot is current at draw time. The snapshot is rebuilt from
 * NexusCore and a PlayerContext built from the client's player and world, at most once per
 * REFRESH_MILLIS during rendering, or at once in the method_25426 override. Rendering draws the
 * tab strip and then the active panel. Clicks are tested first against tab rectangles recomputed
 * with the same width formula, then the footer settings link, then the active panel, then the base
 * class. Key input either cycles tabs or jumps to a numbered one.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.core.DashboardSnapshot;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.fabric.NexusRuntime;
import dev.nexus.evolution.fabric.bridge.ContextFactory;
import dev.nexus.evolution.fabric.ui.panel.AdvicePanel;
import dev.nexus.evolution.fabric.ui.panel.EvolutionPanel;
import dev.nexus.evolution.fabric.ui.panel.JourneyPanel;
import dev.nexus.evolution.fabric.ui.panel.OverviewPanel;
import dev.nexus.evolution.fabric.ui.panel.WorldPanel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The main dashboard. It owns the tab bar and the active panel, and refreshes a {@linkplain DashboardSnapshot
 * snapshot} on a fixed cadence rather than every frame.
 */
public final class DashboardScreen extends NexusScreenBase {

    /**
     * Minimum gap between snapshot rebuilds while rendering; with frames at 0, 300 and 600 ms,
     * rebuilds happen at 0 and 600.
     */
    private static final long REFRESH_MILLIS = 500L;

    private final List<Panel> panels = new ArrayList<>();
    /**
     * Index into panels of the tab being drawn and receiving input; setActive is the path that
     * also calls the panel's onShown.
     */
    private int active;
    /**
     * Null until a refresh succeeds; headerRight returns null while it is unset, and panels see it
     * only through their suppliers.
     */
    private DashboardSnapshot snapshot;
    /**
     * Stamped before the core and world checks, so an attempt that finds no world still waits the
     * full interval before trying again.
     */
    private long refreshedAt;

    public DashboardScreen() {
        super(class_2561.method_43471("nexus.ui.title"));
    }

    /** Opens the dashboard with {@code startTab} already selected. */
    public DashboardScreen(int startTab) {
        // The no-argument constructor supplies the title; only the starting index differs.
        this();
        this.active = startTab;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The override can run more than once, and this guard keeps the same panel instances and
        // their state across runs.
        if (panels.isEmpty()) {
            // The callback switches to index 4, which is AdvicePanel given the order of the adds
            // below; reordering panels changes where it lands.
            panels.add(new OverviewPanel(() -> snapshot, () -> setActive(4)));
            panels.add(new EvolutionPanel(() -> snapshot, NexusRuntime::core));
            panels.add(new JourneyPanel(NexusRuntime::core));
            panels.add(new WorldPanel(NexusRuntime::core, () -> snapshot));
            panels.add(new AdvicePanel(() -> snapshot));
        }
        // Forced so the first frame has data without waiting out the cadence.
        refresh(true);
    }

    private void setActive(int index) {
        // Out-of-range and already-active indexes are ignored, so onShown fires only on a real tab
        // change.
        if (index < 0 || index >= panels.size() || index == active) {
            return;
        }
        active = index;
        panels.get(active).onShown();
    }

    private void refresh(boolean force) {
        long now = System.currentTimeMillis();
        // With refreshedAt 1000, now 1400 gives 400 < 500 and returns; now 1500 passes.
        if (!force && now - refreshedAt < REFRESH_MILLIS) {
            return;
        }
        refreshedAt = now;
        NexusCore core = NexusRuntime.core();
        class_310 client = class_310.method_1551();
        // Any missing piece leaves the previous snapshot in place rather than clearing it.
        if (core == null || client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        PlayerContext context = ContextFactory.of(client.field_1724, client.field_1687);
        // The same now that was stored in refreshedAt is passed in, so the snapshot's clock
        // matches the cadence.
        snapshot = core.dashboard(client.method_1548().method_1676(), context, now);
    }

    @Override
    protected void renderBody(class_332 context, int top, int mouseX, int mouseY, float delta) {
        refresh(false);

        // The tab strip overlaps the header by 6 px; the click handler repeats this offset from
        // frameY, so both must change together.
        int tabY = top + Theme.HEADER_HEIGHT - 6;
        renderTabs(context, tabY, mouseX, mouseY);

        int bodyY = tabY + Theme.TAB_HEIGHT + 6;
        // The body runs from 6 px below the tabs to 6 px above the footer.
        int bodyHeight = top + frameHeight - Theme.FOOTER_HEIGHT - 6 - bodyY;

        // Tabs are still drawn, but the disabled message replaces the panel body.
        if (NexusRuntime.core() == null) {
            Draw.text(
                    context,
                    field_22793,
                    class_2561.method_43471("nexus.message.disabled"),
                    contentX(),
                    bodyY + 4,
                    Theme.TEXT_MUTED);
            return;
        }
        panels.get(active)
                .render(context, field_22793, contentX(), bodyY, contentWidth(), bodyHeight, mouseX, mouseY, delta);
    }

    private void renderTabs(class_332 context, int y, int mouseX, int mouseY) {
        int x = contentX();
        for (int i = 0; i < panels.size(); i++) {
            class_2561 label = panels.get(i).title();
            // Width is label plus 14, text sitting 7 px in; a 40 px label gives a 54 px tab and
            // the next starts 56 px later because of the 2 px gap.
            int width = field_22793.method_27525(label) + 14;
            boolean selected = i == active;
            boolean hovered = Draw.hovered(mouseX, mouseY, x, y, width, Theme.TAB_HEIGHT);
            // Colour 0 has zero alpha in ARGB, so idle tabs get no visible background.
            Draw.rect(context, x, y, width, Theme.TAB_HEIGHT, selected ? Theme.PANEL_RAISED : hovered ? Theme.PANEL_SUNKEN : 0);
            if (selected) {
                Draw.rect(context, x, y + Theme.TAB_HEIGHT - 2, width, 2, Theme.ACCENT);
            }
            Draw.text(context, field_22793, label, x + 7, y + 6, selected ? Theme.TEXT : Theme.TEXT_MUTED);
            x += width + 2;
        }
    }

    @Override
    protected class_2561 headerRight() {
        return snapshot == null ? null : class_2561.method_43470(snapshot.playerName());
    }

    @Override
    protected class_2561 footerHint() {
        return class_2561.method_43471("nexus.ui.common.settings");
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int mouseX = cursorX();
        int mouseY = cursorY();

        // Mirrors renderTabs geometry exactly; a mismatch would make clicks select the wrong tab.
        int tabY = frameY + Theme.HEADER_HEIGHT - 6;
        int x = contentX();
        for (int i = 0; i < panels.size(); i++) {
            int width = field_22793.method_27525(panels.get(i).title()) + 14;
            if (Draw.hovered(mouseX, mouseY, x, tabY, width, Theme.TAB_HEIGHT)) {
                setActive(i);
                return true;
            }
            x += width + 2;
        }

        // Footer: settings link.
        int footerY = frameY + frameHeight - Theme.FOOTER_HEIGHT;
        class_2561 settings = class_2561.method_43471("nexus.ui.common.settings");
        // Hit box is the settings label's width by 10 px, starting 4 px below the footer top.
        if (Draw.hovered(mouseX, mouseY, contentX(), footerY + 4, field_22793.method_27525(settings), 10)) {
            field_22787.method_1507(new SettingsScreen(this));
            return true;
        }

        // Only reached when no tab or the settings link took the click.
        if (panels.get(active).mouseClicked(mouseX, mouseY, click.method_74245())) {
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (panels.get(active).mouseScrolled(mouseX, mouseY, vertical)) {
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // When this input check is true, tabs advance cyclically; with five panels, index 4 wraps
        // to 0.
        if (input.method_74236()) {
            setActive((active + 1) % panels.size());
            return true;
        }
        // Values 1 to panels.size() map to indexes 0 to size minus 1, so 3 selects the third tab;
        // anything else falls through to the base class.
        int number = input.method_74237();
        if (number >= 1 && number <= panels.size()) {
            setActive(number - 1);
            return true;
        }
        return super.method_25404(input);
    }
}
