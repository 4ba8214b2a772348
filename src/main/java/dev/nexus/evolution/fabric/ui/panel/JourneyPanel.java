/*
 * Shows a scrollable list of journey entries, fetched from the core on every frame and filtered by
 * at most one category chosen from a row of chips. render draws the chips, records the list
 * rectangle, asks the core for up to 200 entries and clamps the scroll offset. It then draws the
 * visible entries between a paired setup and teardown call, followed by a scrollbar. The chip hit
 * boxes and list rectangle are fields written by render and read by mouseClicked and
 * mouseScrolled, so input depends on a frame having been drawn first. Clicking a chip sets the
 * filter and returns to the top.
 */
package dev.nexus.evolution.fabric.ui.panel;

import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.ui.Draw;
import dev.nexus.evolution.fabric.ui.Panel;
import dev.nexus.evolution.fabric.ui.Theme;
import dev.nexus.evolution.fabric.ui.Tooltips;
import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.journey.JourneyEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The journey timeline: a scrollable, category-filterable history.
 *
 * <p>Category chips select which event kind is visible; the "All" chip clears the filter.
 */
public final class JourneyPanel implements Panel {

    private static final int CHIP_HEIGHT = 12;
    private static final int ENTRY_HEIGHT = 22;
    /**
     * Cap passed to the core's timeline query; the list and scrollbar count at most this many
     * entries.
     */
    private static final int MAX_ENTRIES = 200;

    private final Supplier<NexusCore> cores;

    /** {@code null} means "show everything". */
    private JourneyCategory filter;
    /**
     * Index of the first entry drawn; render clamps it into 0 to size minus visible.
     */
    private int scroll;

    /** Chip hit boxes from the last frame: x, y, w, h. Index 0 is the "All" chip. */
    private final List<int[]> chipBounds = new ArrayList<>();
    /**
     * List rectangle captured during render so mouseScrolled can test the pointer against it.
     */
    private int listX, listY, listWidth, listHeight;

    public JourneyPanel(Supplier<NexusCore> cores) {
        this.cores = cores;
    }

    @Override
    public class_2561 title() {
        return class_2561.method_43471("nexus.ui.tab.journey");
    }

    /**
     * Showing the panel returns the list to the top, but the chosen filter is kept.
     */
    @Override
    public void onShown() {
        scroll = 0;
    }

    @Override
    public void render(class_332 ctx, class_327 tr, int x, int y, int w, int h,
                       int mouseX, int mouseY, float delta) {
        NexusCore core = cores.get();
        if (core == null) {
            return;
        }

        renderChips(ctx, tr, x, y, w, mouseX, mouseY);

        int listTop = y + CHIP_HEIGHT + 6;
        listX = x;
        listY = listTop;
        listWidth = w;
        listHeight = h - CHIP_HEIGHT - 6;

        // With no filter an empty category set is sent; otherwise the set holds only the chosen
        // category.
        List<JourneyEntry> entries = core.timeline(
                filter == null ? Set.of() : Set.of(filter), MAX_ENTRIES);

        if (entries.isEmpty()) {
            Draw.text(ctx, tr, class_2561.method_43471("nexus.ui.journey.empty"), listX, listY + 4, Theme.TEXT_MUTED);
            return;
        }

        // Integer division floors the row count, with a minimum of one; a 100-pixel list fits four
        // 22-pixel rows.
        int visible = Math.max(1, listHeight / ENTRY_HEIGHT);
        // This clamp also bounds any overscroll left by mouseScrolled; with 30 entries and 4
        // visible, the offset stays within 0 to 26.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - visible)));

        // The call receives the list's two corners and is closed by the call after the loop, so
        // both must stay around the entry loop.
        ctx.method_44379(listX, listY, listX + listWidth, listY + listHeight);
        long now = System.currentTimeMillis();
        int cy = listY;
        // The loop stops once the next row would start below the list, so a partly visible last
        // row is still drawn.
        for (int i = scroll; i < entries.size() && cy < listY + listHeight; i++) {
            renderEntry(ctx, tr, entries.get(i), listX, cy, listWidth, now);
            cy += ENTRY_HEIGHT;
        }
        ctx.method_44380();

        renderScrollbar(ctx, entries.size(), visible);
    }

    private void renderChips(class_332 ctx, class_327 tr, int x, int y, int w,
                             int mouseX, int mouseY) {
        chipBounds.clear();
        int cx = x;

        // "All" first, then one chip per category in declaration order.
        cx = renderChip(ctx, tr, class_2561.method_43471("nexus.ui.journey.filter.all"), cx, y,
                filter == null, Theme.ACCENT, mouseX, mouseY);

        for (JourneyCategory cat : JourneyCategory.values()) {
            class_2561 label = class_2561.method_43470(NexusText.resolveKey(cat.messageKey()));
            // A chip that would pass the right edge ends the row, so the later categories get no
            // chip and no hit box.
            if (cx + tr.method_27525(label) + 10 > x + w) {
                break; // out of room
            }
            cx = renderChip(ctx, tr, label, cx, y, filter == cat, Theme.categoryColor(cat), mouseX, mouseY);
        }
    }

    private int renderChip(class_332 ctx, class_327 tr, class_2561 label, int x, int y,
                           boolean active, int accent, int mouseX, int mouseY) {
        int w = tr.method_27525(label) + 10;
        boolean hovered = Draw.hovered(mouseX, mouseY, x, y, w, CHIP_HEIGHT);
        Draw.panel(ctx, x, y, w, CHIP_HEIGHT, active ? Theme.PANEL_RAISED : Theme.PANEL_SUNKEN,
                active ? accent : (hovered ? accent : Theme.BORDER));
        Draw.text(ctx, tr, label, x + 5, y + 2, active ? Theme.TEXT : Theme.TEXT_MUTED);
        Tooltips.hover(mouseX, mouseY, x, y, w, CHIP_HEIGHT, class_2561.method_43471("nexus.tooltip.filter"));
        chipBounds.add(new int[]{x, y, w, CHIP_HEIGHT});
        // Returns the next chip's x, leaving a 3-pixel gap.
        return x + w + 3;
    }

    private void renderEntry(class_332 ctx, class_327 tr, JourneyEntry entry,
                             int x, int y, int w, long now) {
        int accent = Theme.categoryColor(entry.category());
        // A guide rule in the category colour: the timeline reads as a vertical thread.
        Draw.rect(ctx, x, y + 1, 2, ENTRY_HEIGHT - 5, accent);

        String glyph = Theme.categoryGlyph(entry.category());
        Draw.text(ctx, tr, glyph, x + 6, y + 1, accent);
        Draw.text(ctx, tr, Draw.truncate(tr, NexusText.resolve(entry.title()), w - 70),
                x + 18, y + 1, Theme.TEXT);

        String when = Draw.ago(now - entry.timestamp());
        int whenW = tr.method_1727(when);
        Draw.text(ctx, tr, when, x + w - whenW, y + 1, Theme.TEXT_FAINT);

        String where = entry.hasPosition() ? entry.position().shortString() : class_2561.method_43471("nexus.ui.common.unavailable").getString();
        // The dimension is added after a separator only when the entry has one.
        String dim = entry.dimension() == null ? "" : "  -  " + NexusText.prettyId(entry.dimension());
        Draw.text(ctx, tr, Draw.truncate(tr, where + dim, w - 20), x + 18, y + 11, Theme.TEXT_FAINT);
    }

    private void renderScrollbar(class_332 ctx, int total, int visible) {
        if (total <= visible) {
            return;
        }
        int barX = listX + listWidth - 2;
        Draw.rect(ctx, barX, listY, 2, listHeight, Theme.PANEL_SUNKEN);
        // Thumb height is proportional to the visible share, at least 8 pixels; a 100-pixel list
        // with 4 of 30 entries visible gives 13.
        int thumbH = Math.max(8, listHeight * visible / total);
        int maxScroll = total - visible;
        // Maps scroll 0 to maxScroll onto the track; maxScroll is positive here because the early
        // return requires total to exceed visible.
        int thumbY = listY + (int) ((listHeight - thumbH) * ((double) scroll / maxScroll));
        Draw.rect(ctx, barX, thumbY, 2, thumbH, Theme.ACCENT_SOFT);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        for (int i = 0; i < chipBounds.size(); i++) {
            int[] b = chipBounds.get(i);
            if (Draw.hovered((int) mouseX, (int) mouseY, b[0], b[1], b[2], b[3])) {
                // i minus one maps back to a category because chips follow the All chip in
                // declaration order and only the tail is ever dropped.
                filter = i == 0 ? null : JourneyCategory.values()[i - 1];
                scroll = 0;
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
        // Each event moves exactly one entry whatever the amount's size, with a positive amount
        // moving towards the top; only zero is enforced here, and the upper bound waits for the
        // next render.
        scroll = Math.max(0, scroll - (int) Math.signum(amount));
        return true;
    }
}
