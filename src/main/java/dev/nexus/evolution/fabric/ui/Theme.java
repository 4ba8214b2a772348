/*
 * Holds the shared palette and spacing constants and maps game enums to colors and glyphs through
 * switch expressions. The switches have no default branch, so adding a constant to Archetype,
 * JourneyCategory or WaypointType fails to compile until every switch over that enum covers it.
 * Several categories reuse the named state colors, so retuning GOOD, WARN, BAD or ACCENT also
 * recolors them. withOpacity scales only the alpha byte of a color.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.profile.Archetype;

/**
 * The Nexus look - one dark palette shared by the screens. All colors
 * are ARGB ints and all metrics are pixels; nothing here touches Minecraft
 * rendering.
 */
public final class Theme {

    /** Full-screen dim behind a panel. */
    public static final int BACKDROP = 0xE0060809;

    /** Layered surfaces: the panel, the raised card, the recessed well. */
    public static final int PANEL = 0xF2101419;
    /**
     * SettingsScreen fills hovered rows with PANEL_RAISED and other rows with PANEL_SUNKEN,
     * outlined with BORDER_STRONG and BORDER respectively.
     */
    public static final int PANEL_RAISED = 0xFF161C23;
    public static final int PANEL_SUNKEN = 0xFF0B0E12;
    public static final int BORDER = 0xFF232B36;
    public static final int BORDER_STRONG = 0xFF313B4A;

    /** Text hierarchy. */
    public static final int TEXT = 0xFFE8EDF4;
    public static final int TEXT_MUTED = 0xFF97A1B2;
    public static final int TEXT_FAINT = 0xFF5F6A7A;

    /** The brand accent. */
    public static final int ACCENT = 0xFF58A6FF;
    public static final int ACCENT_SOFT = 0xFF2B5580;

    /** Ordered states. */
    public static final int GOOD = 0xFF62C98A;
    public static final int WARN = 0xFFE0B25C;
    public static final int BAD = 0xFFDE6E62;

    /** Spacing tokens. */
    public static final int PAD = 10;
    public static final int GAP = 6;
    public static final int ROW = 14;

    /** Chrome dimensions. */
    public static final int HEADER_HEIGHT = 40;
    public static final int TAB_HEIGHT = 20;
    /**
     * SettingsScreen offsets its list by HEADER_HEIGHT and ends its viewport above FOOTER_HEIGHT,
     * so changing either moves its rows and its click band.
     */
    public static final int FOOTER_HEIGHT = 18;

    private Theme() {}

    /**
     * Each archetype gets a color, with COMBAT, EXPLORATION, FARMING and SURVIVAL borrowing BAD,
     * ACCENT, GOOD and WARN.
     */
    public static int archetypeColor(Archetype archetype) {
        return switch (archetype) {
            case COMBAT -> BAD;
            case MINING -> 0xFFB9975B;
            case EXPLORATION -> ACCENT;
            case BUILDING -> 0xFF9B8CFF;
            case FARMING -> GOOD;
            case SURVIVAL -> WARN;
            case TECHNICAL -> 0xFF54C7C7;
        };
    }

    /**
     * DISCOVERY and EXPLORATION share ACCENT, and COMBAT and DEATH share BAD, so color alone does
     * not separate those pairs. categoryGlyph gives each of them its own symbol.
     */
    public static int categoryColor(JourneyCategory category) {
        return switch (category) {
            case MILESTONE -> WARN;
            case DISCOVERY -> ACCENT;
            case COMBAT -> BAD;
            case CONSTRUCTION -> 0xFF9B8CFF;
            case PROGRESSION -> GOOD;
            case EXPLORATION -> ACCENT;
            case DEATH -> BAD;
        };
    }

    /** Unicode glyphs for timeline categories. */
    public static String categoryGlyph(JourneyCategory category) {
        return switch (category) {
            case MILESTONE -> "★";
            case DISCOVERY -> "◇";
            case COMBAT -> "⚔";
            case CONSTRUCTION -> "■";
            case PROGRESSION -> "▲";
            case EXPLORATION -> "➤";
            case DEATH -> "☠";
        };
    }

    public static String waypointGlyph(WaypointType type) {
        return switch (type) {
            // HOME and BASE share one glyph, and waypointColor gives them the same color as well.
            case HOME, BASE -> "⌂";
            case MINE -> "▼";
            case FARM -> "☘";
            case VILLAGE -> "☗";
            case PORTAL -> "◎";
            case DEATH -> "☠";
            case CUSTOM -> "◆";
        };
    }

    public static int waypointColor(WaypointType type) {
        return switch (type) {
            case HOME, BASE -> GOOD;
            case MINE -> 0xFFB9975B;
            case FARM -> 0xFF7FBF6A;
            case VILLAGE -> WARN;
            case PORTAL -> 0xFF9B8CFF;
            case DEATH -> BAD;
            case CUSTOM -> ACCENT;
        };
    }

    /** Multiply a color's alpha by {@code opacity} without touching its RGB. */
    public static int withOpacity(int argb, double opacity) {
        // Opacity is clamped to 0..1 and multiplies the top byte, which is read with an unsigned
        // shift. An opaque color at 0.5 gets alpha round(127.5) = 128, and any opacity above 1
        // leaves the alpha unchanged.
        int alpha = (int) Math.round(((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, opacity)));
        // The low 24 bits are kept as they are.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }
}
