/*
 * Builds a scrolling list of option rows over the shared NexusConfig and lets clicks cycle each
 * value in place. Each Row pairs a label key with a supplier that renders the current value and a
 * Runnable that advances it, while section rows carry only a heading. Drawing and hit-testing both
 * get row positions from rowTop, which stacks row heights down from the header and subtracts the
 * scroll offset, so what is drawn and what is clicked stay aligned. A click runs the row's cycle
 * and then the config's validate. Closing the screen saves the config before handing the parent
 * screen to field_22787.method_1507.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.config.AnimationLevel;
import dev.nexus.evolution.config.HudAnchor;
import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.fabric.NexusRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Settings panel: a single scrolling column of sections and cycling options. */
public final class SettingsScreen extends NexusScreenBase {

    /**
     * An option row takes ROW_HEIGHT plus ROW_GAP, which is 18 pixels, while a section heading
     * takes SECTION_HEIGHT, which is 16 with no gap. rowTop and contentHeight must use the same
     * sums.
     */
    private static final int ROW_HEIGHT = 16;
    private static final int ROW_GAP = 2;
    private static final int SECTION_HEIGHT = 16;

    /**
     * The screen passed to field_22787.method_1507 when this one closes.
     */
    private final class_437 parent;
    /**
     * Filled on the first init and reused afterwards, and the order here is the display order.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset of the list from its top, where 0 is the top. method_25401 keeps it between 0
     * and the amount the content overflows the visible area.
     */
    private int scroll;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43471("nexus.ui.settings.title"));
        this.parent = parent;
    }

    /**
     * Section rows have a null value and a null cycle, so every caller checks section() before
     * touching either.
     */
    private record Row(String labelKey, Supplier<class_2561> value, Runnable cycle, boolean section) {
        static Row section(String key) {
            return new Row(key, null, null, true);
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Rows are built only once, because rebuilding on a later call would append a second copy
        // of every row.
        if (!rows.isEmpty()) {
            return;
        }

        // Every lambda below captures this config object, reading it for display and writing its
        // fields directly when cycled.
        NexusConfig config = NexusRuntime.config();

        rows.add(Row.section("nexus.ui.settings.section.tracking"));
        toggle("nexus.ui.settings.tracking", () -> config.enabled, () -> config.enabled = !config.enabled);
        toggle("nexus.ui.settings.analytics", () -> config.analyticsEnabled, () -> config.analyticsEnabled = !config.analyticsEnabled);
        toggle("nexus.ui.tab.journey", () -> config.timelineTrackingEnabled, () -> config.timelineTrackingEnabled = !config.timelineTrackingEnabled);
        toggle("nexus.ui.tab.world", () -> config.mapTrackingEnabled, () -> config.mapTrackingEnabled = !config.mapTrackingEnabled);
        toggle("nexus.ui.world.title", () -> config.landmarkDetectionEnabled, () -> config.landmarkDetectionEnabled = !config.landmarkDetectionEnabled);
        toggle("nexus.ui.tab.advice", () -> config.recommendationsEnabled, () -> config.recommendationsEnabled = !config.recommendationsEnabled);
        toggle("nexus.ui.settings.notifications", () -> config.notificationsEnabled, () -> config.notificationsEnabled = !config.notificationsEnabled);

        rows.add(Row.section("nexus.ui.settings.section.interface"));
        toggle("nexus.ui.settings.hud", () -> config.hudEnabled, () -> config.hudEnabled = !config.hudEnabled);
        toggle("nexus.ui.settings.hud_compact", () -> config.hudCompact, () -> config.hudCompact = !config.hudCompact);
        // Enum rows build a translation key from the constant's lowercase name and step to the
        // next constant, wrapping after the last.
        rows.add(new Row("nexus.ui.settings.hud_anchor",
                () -> class_2561.method_43471("nexus.ui.settings.anchor."
                        + config.hudAnchor.name().toLowerCase(Locale.ROOT)),
                () -> config.hudAnchor = next(HudAnchor.values(), config.hudAnchor), false));
        // Scale shows two decimals, so 1.25 reads 1.25x. It steps by 0.25 from 0.75 up to 2.0 and
        // then wraps back to 0.75.
        rows.add(new Row("nexus.ui.settings.hud_scale",
                () -> class_2561.method_43470(String.format("%.2fx", config.hudScale)),
                () -> config.hudScale = cycleDouble(config.hudScale, 0.75, 2.0, 0.25), false));
        // Opacity shows as a rounded percent, so 0.75 reads 75%. It cycles through 0.25, 0.5, 0.75
        // and 1.0, then back to 0.25.
        rows.add(new Row("nexus.ui.settings.hud_opacity",
                () -> class_2561.method_43470(Math.round(config.hudOpacity * 100) + "%"),
                () -> config.hudOpacity = cycleDouble(config.hudOpacity, 0.25, 1.0, 0.25), false));
        rows.add(new Row("nexus.ui.settings.animations",
                () -> class_2561.method_43471("nexus.ui.settings.animation."
                        + config.animationLevel.name().toLowerCase(Locale.ROOT)),
                () -> config.animationLevel = next(AnimationLevel.values(), config.animationLevel), false));

        rows.add(Row.section("nexus.ui.settings.section.hud"));
        toggle("nexus.ui.overview.location", () -> config.hudShowCoordinates, () -> config.hudShowCoordinates = !config.hudShowCoordinates);
        toggle("nexus.ui.overview.biome", () -> config.hudShowBiome, () -> config.hudShowBiome = !config.hudShowBiome);
        toggle("nexus.ui.overview.health", () -> config.hudShowHealth, () -> config.hudShowHealth = !config.hudShowHealth);
        toggle("nexus.ui.tab.evolution", () -> config.hudShowArchetype, () -> config.hudShowArchetype = !config.hudShowArchetype);
        toggle("nexus.hud.recommendation", () -> config.hudShowRecommendation, () -> config.hudShowRecommendation = !config.hudShowRecommendation);
        toggle("nexus.ui.settings.recent_event", () -> config.hudShowRecentEvent, () -> config.hudShowRecentEvent = !config.hudShowRecentEvent);
        toggle("nexus.ui.settings.fps", () -> config.hudShowFps, () -> config.hudShowFps = !config.hudShowFps);
        toggle("nexus.ui.settings.ping", () -> config.hudShowPing, () -> config.hudShowPing = !config.hudShowPing);

        rows.add(Row.section("nexus.ui.settings.section.data"));
        // A day count of zero or less displays as forever. A positive count is passed as the
        // argument of the days key.
        rows.add(new Row("nexus.ui.settings.retention",
                () -> config.dataRetentionDays <= 0
                        ? class_2561.method_43471("nexus.ui.settings.retention.forever")
                        : class_2561.method_43469("nexus.ui.settings.retention.days",
                        String.valueOf(config.dataRetentionDays)),
                () -> config.dataRetentionDays = nextRetention(config.dataRetentionDays), false));
        toggle("nexus.ui.settings.performance", () -> config.performanceMode, () -> config.performanceMode = !config.performanceMode);
        toggle("nexus.ui.settings.debug", () -> config.debugMode, () -> config.debugMode = !config.debugMode);
    }

    /**
     * Adds a boolean row whose value shows the on or off key. renderOption highlights any value
     * whose text matches the on label.
     */
    private void toggle(String labelKey, BooleanSupplier getter, Runnable flip) {
        rows.add(new Row(labelKey,
                () -> class_2561.method_43471(getter.getAsBoolean()
                        ? "nexus.ui.settings.on" : "nexus.ui.settings.off"),
                flip, false));
    }

    /**
     * Wraps by ordinal modulo the number of constants, so the last constant returns the first.
     */
    private static <E extends Enum<E>> E next(E[] values, E current) {
        return values[(current.ordinal() + 1) % values.length];
    }

    public static double cycleDouble(double current, double min, double max, double step) {
        // Adds step and snaps the result to a multiple of step, so an off-grid value lands on the
        // grid: 0.8 with step 0.25 gives round(4.2) * 0.25 = 1.0.
        double next = Math.round((current + step) / step) * step;
        // The epsilon stops floating error from treating max itself as past max, so 1.75 goes to
        // 2.0 and only 2.25 wraps to min.
        return next > max + 1.0e-9 ? min : next;
    }

    /**
     * Steps through the fixed list 0, 7, 30, 90, 365 and wraps 365 back to 0. Any value not in the
     * list, such as 14, also resets to 0.
     */
    public static int nextRetention(int current) {
        int[] options = {0, 7, 30, 90, 365};
        for (int i = 0; i < options.length; i++) {
            if (options[i] == current) {
                return options[(i + 1) % options.length];
            }
        }
        return 0;
    }

    @Override
    protected class_2561 headerRight() {
        return class_2561.method_43471("nexus.ui.settings.title");
    }

    @Override
    protected class_2561 footerHint() {
        return class_2561.method_43471("nexus.ui.common.back");
    }

    // ---- Dynamic layout -------------------------------------------------

    private int rowTop(int index, int top) {
        // Starts below the header, shifted up by scroll, then adds the height of every earlier
        // row. With one section and one option before it, index 2 sits at top + 40 + 16 + 18 -
        // scroll.
        int y = top + Theme.HEADER_HEIGHT - scroll;
        for (int i = 0; i < index; i++) {
            y += rows.get(i).section() ? SECTION_HEIGHT : ROW_HEIGHT + ROW_GAP;
        }
        return y;
    }

    /**
     * Total height of all rows, using the same per-row sizes as rowTop. The scrollbar and the
     * scroll clamp both compare it to the visible height.
     */
    private int contentHeight() {
        int h = 0;
        for (Row row : rows) {
            h += row.section() ? SECTION_HEIGHT : ROW_HEIGHT + ROW_GAP;
        }
        return h;
    }

    @Override
    protected void renderBody(class_332 ctx, int top, int mouseX, int mouseY, float delta) {
        int x = contentX();
        int w = contentWidth();
        // The viewport starts 4 pixels above the first row and ends 6 pixels above the footer, and
        // method_25402 tests clicks against the same band.
        int viewTop = top + Theme.HEADER_HEIGHT - 4;
        int viewBottom = top + frameHeight - Theme.FOOTER_HEIGHT - 6;
        // Drawing is clipped to the viewport until method_44380, so rows partly under the header
        // or footer are cut off.
        ctx.method_44379(x, viewTop, x + w, viewBottom);

        for (int i = 0; i < rows.size(); i++) {
            int y = rowTop(i, top);
            // Rows wholly outside the viewport are skipped. The test uses ROW_HEIGHT for both
            // kinds of row, which equals SECTION_HEIGHT.
            if (y + ROW_HEIGHT < viewTop || y > viewBottom) {
                continue;
            }
            Row row = rows.get(i);
            if (row.section()) {
                // A heading is drawn 5 pixels down in the accent color, with a one-pixel rule 2
                // pixels above the row's bottom.
                Draw.text(ctx, field_22793, class_2561.method_43471(row.labelKey()), x, y + 5, Theme.ACCENT);
                Draw.rect(ctx, x, y + ROW_HEIGHT - 2, w, 1, Theme.BORDER);
            } else {
                renderOption(ctx, row, x, y, w, mouseX, mouseY);
            }
        }
        ctx.method_44380();

        // Scrollbar.
        renderScrollbar(ctx, x + w - 2, viewTop, viewBottom - viewTop);
    }

    private void renderOption(class_332 ctx, Row row, int x, int y, int w, int mouseX, int mouseY) {
        // Hover uses the same rectangle that the click handler tests.
        boolean hovered = Draw.hovered(mouseX, mouseY, x, y, w, ROW_HEIGHT);
        Draw.panel(ctx, x, y, w, ROW_HEIGHT,
                hovered ? Theme.PANEL_RAISED : Theme.PANEL_SUNKEN,
                hovered ? Theme.BORDER_STRONG : Theme.BORDER);
        Draw.text(ctx, field_22793, class_2561.method_43471(row.labelKey()), x + Theme.PAD - 4, y + 4, Theme.TEXT);

        class_2561 value = row.value().get();
        int valueW = field_22793.method_27525(value);
        // A value counts as on when its rendered text equals the localized on label. An on value
        // gets the accent fill and bright text.
        boolean onValue = value.getString().equals(class_2561.method_43471("nexus.ui.settings.on").getString());
        // The value pill is right-aligned. It spans from valueW + 12 in from the right edge to 4
        // pixels short of that edge, and its text is inset 4 pixels.
        Draw.rect(ctx, x + w - valueW - 12, y + 3, valueW + 8, 10,
                onValue ? Theme.ACCENT_SOFT : Theme.PANEL);
        Draw.text(ctx, field_22793, value, x + w - valueW - 8, y + 4,
                onValue ? Theme.TEXT : Theme.TEXT_MUTED);
    }

    private void renderScrollbar(class_332 ctx, int x, int y, int height) {
        int content = contentHeight();
        // No scrollbar is drawn when all rows fit.
        if (content <= height) {
            return;
        }
        Draw.rect(ctx, x, y, 2, height, Theme.PANEL_SUNKEN);
        // Thumb length is the visible share of the track, with a minimum of 10 pixels. With height
        // 200 and content 400 the thumb is 100, and a scroll of 100 out of 200 puts it 50 pixels
        // down.
        int thumb = Math.max(10, height * height / content);
        int maxScroll = content - height;
        int thumbY = y + (int) ((height - thumb) * ((double) scroll / maxScroll));
        Draw.rect(ctx, x, thumbY, 2, thumb, Theme.ACCENT_SOFT);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the visible list takes clicks; rows scrolled under the header or footer are clipped away.
        if (click.method_74245() == 0 && cursorY() >= frameY + Theme.HEADER_HEIGHT - 4
                && cursorY() < frameY + frameHeight - Theme.FOOTER_HEIGHT - 6) {
            // Row positions come from rowTop with frameY as the top. Section rows are skipped
            // because they have nothing to cycle.
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                if (row.section()) {
                    continue;
                }
                int y = rowTop(i, frameY);
                if (Draw.hovered(cursorX(), cursorY(), contentX(), y, contentWidth(), ROW_HEIGHT)) {
                    // After cycling, validate runs on the config before the click is consumed, so
                    // a changed value passes through it straight away.
                    row.cycle().run();
                    NexusRuntime.config().validate();
                    return true;
                }
            }
        }
        // Clicks outside every option row, or whose method_74245 value is not 0, go to the base
        // screen.
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // The visible height here is the frame less the header and footer. The offset is clamped
        // so it never goes below 0 or past the content's overflow.
        int visible = frameHeight - Theme.HEADER_HEIGHT - Theme.FOOTER_HEIGHT;
        int max = Math.max(0, contentHeight() - visible);
        // Each unit of vertical scroll moves 14 pixels. A positive amount lowers scroll, moving
        // the list back toward its top.
        scroll = Math.max(0, Math.min(scroll - (int) (vertical * 14), max));
        // Reports the event as handled even when the offset did not change.
        return true;
    }

    @Override
    public void method_25419() {
        // The config is saved before the screen switches, so edits made here are written on every
        // close.
        NexusRuntime.saveConfig();
        field_22787.method_1507(parent);
    }
}
