/*
 * Draws the snapshot's recommendations as stacked cards, in list order, numbered from 1. Each
 * frame reads a fresh snapshot from the supplier. A null snapshot draws nothing, a disabled config
 * switch shows a notice instead, and an empty list shows an empty notice. render places the cards
 * and stops once the next one would pass the bottom edge, while renderCard draws one card's frame,
 * rank, title, priority label, reason and priority bar.
 */
package dev.nexus.evolution.fabric.ui.panel;

import dev.nexus.evolution.core.DashboardSnapshot;
import dev.nexus.evolution.fabric.NexusRuntime;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.ui.Draw;
import dev.nexus.evolution.fabric.ui.Panel;
import dev.nexus.evolution.fabric.ui.Theme;
import dev.nexus.evolution.recommend.Recommendation;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The recommendation queue: ranked cards, most urgent first.
 */
public final class AdvicePanel implements Panel {

    /**
     * Height of one card in pixels; consecutive cards are spaced by this plus a 6-pixel gap.
     */
    private static final int CARD_HEIGHT = 40;

    private final Supplier<DashboardSnapshot> snapshots;

    public AdvicePanel(Supplier<DashboardSnapshot> snapshots) {
        this.snapshots = snapshots;
    }

    @Override
    public class_2561 title() {
        return class_2561.method_43471("nexus.ui.tab.advice");
    }

    @Override
    public void render(class_332 ctx, class_327 tr, int x, int y, int w, int h,
                       int mouseX, int mouseY, float delta) {
        DashboardSnapshot snap = snapshots.get();
        if (snap == null) {
            return;
        }
        if (!NexusRuntime.config().recommendationsEnabled) {
            Draw.text(ctx, tr, class_2561.method_43471("nexus.ui.advice.disabled"), x, y + 4, Theme.TEXT_MUTED);
            return;
        }
        List<Recommendation> recs = snap.recommendations();
        if (recs.isEmpty()) {
            Draw.text(ctx, tr, class_2561.method_43471("nexus.ui.advice.empty"), x, y + 4, Theme.GOOD);
            return;
        }

        int cy = y;
        int rank = 1;
        for (Recommendation rec : recs) {
            // Requires the whole card to fit: with h 100, cards start at 0 and 46, and a third at
            // 92 would end at 132, so only two are drawn.
            if (cy + CARD_HEIGHT > y + h) {
                break; // out of room
            }
            // rank++ passes the current rank and then advances it, so the first card shows 1.
            renderCard(ctx, tr, rec, rank++, x, cy, w);
            cy += CARD_HEIGHT + 6;
        }
    }

    private void renderCard(class_332 ctx, class_327 tr, Recommendation rec, int rank,
                            int x, int y, int w) {
        // The top advice wears the accent colour; everything below steps back.
        int accent = rank == 1 ? Theme.ACCENT : Theme.BORDER_STRONG;
        Draw.panel(ctx, x, y, w, CARD_HEIGHT, Theme.PANEL_RAISED, Theme.BORDER);
        Draw.rect(ctx, x, y, 2, CARD_HEIGHT, accent);

        Draw.text(ctx, tr, rank + ".", x + 8, y + 7, Theme.TEXT_FAINT);
        // The title width leaves 90 pixels for the rank number on the left and the priority label
        // on the right.
        Draw.text(ctx, tr, Draw.truncate(tr, NexusText.resolve(rec.title()), w - 90),
                x + 20, y + 7, Theme.TEXT);

        String priority = class_2561.method_43469("nexus.ui.advice.priority",
                String.valueOf(rec.priority())).getString();
        int priorityW = tr.method_1727(priority);
        // Right-aligned: the label's measured width plus an 8-pixel margin is taken off the card's
        // right edge.
        Draw.text(ctx, tr, priority, x + w - priorityW - 8, y + 7, Theme.TEXT_FAINT);

        Draw.text(ctx, tr, Draw.truncate(tr, NexusText.resolve(rec.reason()), w - 28),
                x + 20, y + 20, Theme.TEXT_MUTED);

        // Bar fill is priority over 100, capped at 1, so priority 40 fills 0.4 and 250 fills the
        // whole bar.
        Draw.bar(ctx, x + 20, y + 31, w - 40, 3,
                Math.min(1.0D, rec.priority() / 100.0D), accent);
    }
}
