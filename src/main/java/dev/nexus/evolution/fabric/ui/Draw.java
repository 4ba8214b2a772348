package dev.nexus.evolution.fabric.ui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared drawing primitives and formatting helpers used throughout the UI.
 */
public final class Draw {

    // --- Core shapes --------------------------------------------------------------------------

    private Draw() {}

    /** Fills an axis-aligned rectangle, guarding against degenerate (zero or negative) sizes. */
    public static void rect(class_332 context, int x, int y, int width, int height, int color) {
        // Zero or negative sizes draw nothing, so callers may pass computed sizes without checking
        // them.
        if (width <= 0 || height <= 0) {
            return;
        }
        // method_25294 takes opposite corners, not a size, so the far edge is x + width, y +
        // height.
        context.method_25294(x, y, x + width, y + height, color);
    }

    /** A filled panel with a one-pixel border. */
    public static void panel(
            class_332 context, int x, int y, int width, int height, int fill, int border) {
        rect(context, x, y, width, height, fill);
        outline(context, x, y, width, height, border);
    }

    /** A one-pixel rectangular outline. */
    public static void outline(class_332 context, int x, int y, int width, int height, int color) {
        // The four edges overlap at the corners. For a box 1 px wide or tall they draw over each
        // other.
        rect(context, x, y, width, 1, color);
        rect(context, x, y + height - 1, width, 1, color);
        rect(context, x, y, 1, height, color);
        rect(context, x + width - 1, y, 1, height, color);
    }

    /** A progress bar: {@code ratio} is clamped to {@code [0,1]}. */
    public static void bar(
            class_332 context, int x, int y, int width, int height, double ratio, int fillColor) {
        double clamped = Math.max(0.0, Math.min(1.0, ratio));
        rect(context, x, y, width, height, Theme.PANEL_SUNKEN);
        outline(context, x, y, width, height, Theme.BORDER);
        // The fill spans the inner width inside the border; for example, width 52 at ratio 0.5
        // fills 25 px.
        int filled = (int) Math.round((width - 2) * clamped);
        if (filled > 0) {
            rect(context, x + 1, y + 1, filled, height - 2, fillColor);
            // x + filled is the last filled column, so the lighter pixel column marks the leading
            // edge of the fill.
            rect(context, x + filled, y + 1, 1, height - 2, lighten(fillColor));
        }
    }

    // --- Text ---------------------------------------------------------------------------------

    public static void text(class_332 context, class_327 renderer, String value, int x, int y, int color) {
        context.method_51433(renderer, value, x, y, color, false);
    }

    public static void text(class_332 context, class_327 renderer, class_2561 value, int x, int y, int color) {
        context.method_51439(renderer, value, x, y, color, false);
    }

    /** Text with the standard drop shadow. */
    public static void shadowText(
            class_332 context, class_327 renderer, class_2561 value, int x, int y, int color) {
        context.method_51439(renderer, value, x, y, color, true);
    }

    /** Left-aligned label with right-aligned value, the standard stat row. */
    public static void labelledValue(
            class_332 context,
            class_327 renderer,
            class_2561 label,
            String value,
            int x,
            int y,
            int width,
            int valueColor) {
        text(context, renderer, label, x, y, Theme.TEXT_MUTED);
        int valueWidth = renderer.method_1727(value);
        // Right-aligned to x + width. A value wider than the row overlaps the label, which is why
        // callers truncate first.
        text(context, renderer, value, x + width - valueWidth, y, valueColor);
    }

    /** Truncates {@code value} to fit {@code maxWidth}, ending in an ellipsis when it is cut. */
    public static String truncate(class_327 renderer, String value, int maxWidth) {
        // Null gives an empty string, not an ellipsis.
        if (value == null) {
            return "";
        }
        if (renderer.method_1727(value) <= maxWidth) {
            return value;
        }
        String ellipsis = "...";
        // The width left for characters once the ellipsis fits. It floors at 0, so a very narrow
        // maxWidth returns just the ellipsis, which can itself be wider than maxWidth.
        int limit = Math.max(0, maxWidth - renderer.method_1727(ellipsis));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // Each candidate prefix is measured with the renderer because glyph widths differ. The
            // loop stops at the first character that does not fit.
            String next = out.toString() + value.charAt(i);
            if (renderer.method_1727(next) > limit) {
                break;
            }
            out.append(value.charAt(i));
        }
        return out + ellipsis;
    }

    // --- Easing & hit-testing -----------------------------------------------------------------

    /** Cubic ease-out: fast start, gentle settle. {@code t} is clamped to {@code [0,1]}. */
    public static double ease(double t) {
        double clamped = Math.max(0.0, Math.min(1.0, t));
        double inverted = 1.0 - clamped;
        // For example, t = 0.5 gives 1 - 0.125 = 0.875.
        return 1.0 - (inverted * inverted * inverted);
    }

    public static boolean hovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        // The box is half-open: its right and bottom edges are excluded, so boxes that touch never
        // both report a hit.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // --- Buttons ------------------------------------------------------------------------------

    /** A flat button with a centred label. {@code active} switches to the accent fill. */
    public static void button(
            class_332 context,
            class_327 renderer,
            class_2561 label,
            int x,
            int y,
            int width,
            int height,
            boolean hovered,
            boolean active) {
        int fill = active ? (hovered ? Theme.ACCENT : Theme.ACCENT_SOFT) : (hovered ? Theme.PANEL_RAISED : Theme.PANEL_SUNKEN);
        int border = hovered ? Theme.ACCENT : Theme.BORDER_STRONG;
        panel(context, x, y, width, height, fill, border);
        // A dark label on the bright fill used only when the button is both active and hovered.
        int labelColor = active && hovered ? 0xFF0A0D11 : Theme.TEXT;
        int labelWidth = renderer.method_27525(label);
        text(
                context,
                renderer,
                label,
                x + (width - labelWidth) / 2,
                y + (height - renderer.field_2000) / 2 + 1,
                labelColor);
    }

    // --- Helpers ------------------------------------------------------------------------------

    private static int lighten(int argb) {
        // The unsigned shift keeps alpha in 0..255 even when the top bit of the colour is set.
        int a = (argb >>> 24);
        // Each channel gains 40, capped at 255; for example, 0xFF3070C0 becomes 0xFF5898E8.
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 40);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 40);
        int b = Math.min(255, (argb & 0xFF) + 40);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Pushes a uniform scale onto the matrix stack; pair with {@link #popScale}. */
    public static void pushScale(class_332 context, double scale) {
        // Every push must be matched by popScale, or the scale carries into all later drawing on
        // this context.
        context.method_51448().pushMatrix();
        context.method_51448().scale((float) scale, (float) scale);
    }

    public static void popScale(class_332 context) {
        context.method_51448().popMatrix();
    }

    /** Renders a duration in whole minutes as {@code 4h 12m} / {@code 2d 3h}. */
    public static String duration(long millis) {
        // Negative input clamps to 0 and partial minutes are dropped. From 24 hours up the minutes
        // are omitted: 1,570 minutes (26h 10m) shows as "1d 2h".
        long totalMinutes = Math.max(0L, millis) / 60_000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        if (hours >= 24L) {
            return (hours / 24L) + "d " + (hours % 24L) + "h";
        }
        return hours > 0L ? hours + "h " + minutes + "m" : minutes + "m";
    }

    /** Renders an elapsed time in milliseconds as a short relative phrase like {@code 3h ago}. */
    public static String ago(long millis) {
        // Every unit truncates: 119 seconds reads "1m ago" and 7,199 seconds reads "1h ago".
        long seconds = Math.max(0L, millis) / 1000L;
        if (seconds < 60L) {
            return seconds + "s ago";
        }
        if (seconds < 3_600L) {
            return (seconds / 60L) + "m ago";
        }
        if (seconds < 86_400L) {
            return (seconds / 3_600L) + "h ago";
        }
        return (seconds / 86_400L) + "d ago";
    }

    /** Compact large counts as {@code 12.3k} / {@code 3.4M}. */
    public static String count(long value) {
        // Values below 10,000, including negatives, are printed in full. 12,345 becomes "12.3k"
        // and 3,400,000 becomes "3.4M".
        if (value < 10_000L) {
            return String.valueOf(value);
        }
        if (value < 1_000_000L) {
            return String.format("%.1fk", value / 1_000.0);
        }
        return String.format("%.1fM", value / 1_000_000.0);
    }
}
