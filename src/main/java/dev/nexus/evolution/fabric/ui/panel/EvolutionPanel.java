/*
 * Draws one mastery bar per archetype from the snapshot's profile, then a divider, the dominant
 * archetype's playstyle name and a wrapped explanation. Bars ease towards their targets through
 * animate, which keeps the last drawn fraction per archetype in displayed; onShown clears that
 * map, so the bars grow from zero each time the panel reappears. A null snapshot draws nothing,
 * and a profile without data shows a single notice. wrap splits the explanation at spaces to the
 * panel width, and the lines are drawn one below another.
 */
package dev.nexus.evolution.fabric.ui.panel;

import dev.nexus.evolution.config.AnimationLevel;
import dev.nexus.evolution.core.DashboardSnapshot;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.fabric.NexusRuntime;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.ui.Draw;
import dev.nexus.evolution.fabric.ui.Panel;
import dev.nexus.evolution.fabric.ui.PlaystyleExplainer;
import dev.nexus.evolution.fabric.ui.Theme;
import dev.nexus.evolution.fabric.ui.Tooltips;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.profile.PlayerProfile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The archetype mastery, rendered as bars, with the playstyle explained underneath.
 *
 * <p>Each archetype's mastery is both drawn and stated as a number.
 */
public final class EvolutionPanel implements Panel {

    /**
     * Both suppliers are read on every frame rather than stored as values.
     */
    private final Supplier<DashboardSnapshot> snapshots;
    private final Supplier<NexusCore> cores;

    /** The value each bar is currently drawn at, so a change eases in rather than snapping. */
    private final Map<Archetype, Double> displayed = new EnumMap<>(Archetype.class);

    public EvolutionPanel(Supplier<DashboardSnapshot> snapshots, Supplier<NexusCore> cores) {
        this.snapshots = snapshots;
        this.cores = cores;
    }

    @Override
    public class_2561 title() {
        return class_2561.method_43471("nexus.ui.tab.evolution");
    }

    /**
     * Clearing the eased values makes every bar start again from zero.
     */
    @Override
    public void onShown() {
        displayed.clear();
    }

    @Override
    public void render(class_332 ctx, class_327 tr, int x, int y, int w, int h,
                       int mouseX, int mouseY, float delta) {
        DashboardSnapshot snap = snapshots.get();
        if (snap == null) {
            return;
        }
        PlayerProfile profile = snap.profile();
        if (!profile.hasData()) {
            Draw.text(ctx, tr, class_2561.method_43471("nexus.ui.evolution.nodata"), x, y + 4, Theme.TEXT_MUTED);
            return;
        }

        int labelW = 78;
        int valueW = 30;
        // The bar fills what remains after the 78-pixel label column, the 30-pixel value column
        // and 12 pixels of spacing; with w 300 the bar is 180 wide.
        int barW = w - labelW - valueW - 12;
        int cy = y;

        for (Archetype a : Archetype.values()) {
            // Mastery is read on a 0 to 100 scale and turned into the fraction the bar takes, so
            // 65 becomes 0.65.
            double target = profile.mastery(a) / 100.0D;
            double shown = animate(a, target, delta);
            Draw.text(ctx, tr, NexusText.resolveKey(a.messageKey()), x, cy + 1, Theme.TEXT);
            Draw.bar(ctx, x + labelW, cy, barW, 8, shown, Theme.archetypeColor(a));
            // The hover area spans the full row width and the 14-pixel row step, not just the bar.
            Tooltips.hover(mouseX, mouseY, x, cy, w, 14,
                    class_2561.method_43469("nexus.tooltip.mastery", Math.round(profile.mastery(a)),
                            Math.round(profile.share(a))));
            String value = Math.round(profile.mastery(a)) + "%";
            int vw = tr.method_1727(value);
            // Only the dominant archetype's value is drawn in the main text colour; the others are
            // muted.
            Draw.text(ctx, tr, value, x + w - vw, cy + 1,
                    a == profile.dominant() ? Theme.TEXT : Theme.TEXT_MUTED);
            cy += 14;
        }

        cy += 4;
        Draw.rect(ctx, x, cy, w, 1, Theme.BORDER);
        cy += 8;
        Draw.text(ctx, tr, class_2561.method_43471("nexus.ui.evolution.playstyle"), x, cy, Theme.TEXT_MUTED);

        String name = class_2561.method_43471(PlaystyleExplainer.styleKey(profile.dominant())).getString();
        int nameW = tr.method_1727(name);
        Draw.text(ctx, tr, name, x + w - nameW, cy, Theme.archetypeColor(profile.dominant()));
        cy += 14;

        // The explanation, wrapped so it does not overflow the panel.
        String why = PlaystyleExplainer.explain(cores.get(), profile);
        for (String line : wrap(tr, why, w)) {
            Draw.text(ctx, tr, line, x, cy, Theme.TEXT_MUTED);
            // Each line steps down by the renderer's field plus one pixel.
            cy += tr.field_2000 + 1;
        }
    }

    /** Eases a bar towards its target; disabled entirely under {@code AnimationLevel.NONE}. */
    private double animate(Archetype a, double target, float delta) {
        // Under NONE the map is left unchanged, so a later switch to animation eases from the last
        // stored value, or from zero.
        if (AnimationLevel.NONE == NexusRuntime.config().animationLevel) {
            return target;
        }
        double current = displayed.getOrDefault(a, 0.0D);
        // Closes a quarter of the remaining gap per unit of delta, never overshooting.
        double next = current + (target - current) * Math.min(1.0D, delta * 0.25D);
        // Snaps to the target within 0.001 so the stored value settles exactly; from 0 towards 0.8
        // with delta 1, the steps go 0.2, 0.35, 0.4625 and onwards.
        if (Math.abs(target - next) < 0.001D) {
            next = target;
        }
        displayed.put(a, next);
        return next;
    }

    /** Breaks {@code text} at spaces into lines no wider than {@code width}. */
    private static List<String> wrap(class_327 tr, String text, int width) {
        List<String> lines = new ArrayList<>();
        // Null or blank text gives an empty list, so nothing is drawn below the playstyle line.
        if (text == null || text.isBlank()) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // A word starts a new line only when the current line already holds text, so a single
            // word wider than width still gets a line of its own, unbroken.
            if (tr.method_1727(candidate) > width && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }
}
