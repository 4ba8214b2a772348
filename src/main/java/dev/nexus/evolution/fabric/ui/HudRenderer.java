/*
 * Draws an optional corner overlay of text lines during gameplay. render returns early unless the
 * overlay is enabled, the runtime is active, the required client fields are present and no screen
 * is open. When it does draw, it first calls refresh, which at most once per second recomputes
 * three profile-derived strings into static fields. collect then assembles the enabled lines,
 * reading live values and those cached strings. render sizes a box to the widest line, anchors it
 * to the configured corner in scaled units, and draws it between a matching pushScale and
 * popScale. invalidate zeroes the timestamp and cached strings so the next frame recomputes them.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.alert.Alert;
import dev.nexus.evolution.config.HudAnchor;
import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.fabric.NexusClient;
import dev.nexus.evolution.fabric.NexusRuntime;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.fabric.bridge.ContextFactory;
import dev.nexus.evolution.journey.JourneyEntry;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.profile.PlayerProfile;
import dev.nexus.evolution.recommend.Recommendation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

/**
 * The optional heads-up display: coordinates, biome, health, FPS, ping, the dominant
 * playstyle, the top recommendation, and the latest journey event, each individually
 * toggleable. Profile-derived lines are cached for about a second.
 */
public final class HudRenderer {
    /**
     * Minimum gap in milliseconds between two refresh runs.
     */
    private static final long CACHE_MILLIS = 1000L;
    private static final int LINE_HEIGHT = 10;

    /**
     * Static, so the cache is shared by every render call; 0 forces a refresh on the next frame.
     */
    private static long cachedAt;
    /**
     * A null value in any of these three fields means its line is left out of the overlay.
     */
    private static String cachedArchetype;
    private static String cachedRecommendation;
    private static String cachedEvent;

    private HudRenderer() {
    }

    public static void render(class_332 context, class_310 client) {
        NexusConfig config = NexusRuntime.config();
        // Nothing is drawn when any precondition fails, including when field_1755 holds a value.
        if (!config.hudEnabled || !NexusRuntime.isActive() || client.field_1724 == null
                || client.field_1687 == null || client.field_1755 != null) {
            return;
        }
        if (client.field_1690 != null && client.field_1690.field_1842) {
            return;
        }
        // Refresh runs before collect so the cached lines used this frame are at most a second
        // old.
        refresh(client);

        List<String> lines = collect(client, config);
        if (lines.isEmpty()) {
            return;
        }

        double scale = config.hudScale;
        int widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, client.field_1772.method_1727(line));
        }
        // Text sits 6 px in from the left, so widest + 10 leaves 4 px on the right; height
        // reserves 10 px per line plus 6, e.g. 3 lines gives 36.
        int width = widest + 10;
        int height = lines.size() * LINE_HEIGHT + 6;
        // Window size is divided by hudScale so the corner arithmetic uses the units the box is
        // drawn in under pushScale; a 400 px width at scale 2.0 gives 200.
        int screenWidth = (int) (client.method_22683().method_4486() / scale);
        int screenHeight = (int) (client.method_22683().method_4502() / scale);
        int margin = 4;

        int x;
        int y;
        HudAnchor anchor = config.hudAnchor;
        // Only the two left anchors use the margin; every other anchor is treated as
        // right-aligned, and the vertical test below works the same way.
        if (anchor == HudAnchor.TOP_LEFT || anchor == HudAnchor.BOTTOM_LEFT) {
            x = margin;
        } else {
            x = screenWidth - width - margin;
        }
        if (anchor == HudAnchor.TOP_LEFT || anchor == HudAnchor.TOP_RIGHT) {
            y = margin;
        } else {
            y = screenHeight - height - margin;
        }

        Draw.pushScale(context, scale);
        // Compact mode skips the panel and the accent stripe and draws the text without the 6 px
        // inset.
        if (!config.hudCompact) {
            Draw.panel(context, x, y, width, height,
                    Theme.withOpacity(Theme.PANEL, config.hudOpacity),
                    Theme.withOpacity(Theme.BORDER, config.hudOpacity));
            Draw.rect(context, x, y, 2, height, Theme.withOpacity(Theme.ACCENT_SOFT, config.hudOpacity));
        }
        int textColor = Theme.withOpacity(Theme.TEXT, config.hudOpacity);
        int row = y + 4;
        for (String line : lines) {
            Draw.text(context, client.field_1772, line, x + (config.hudCompact ? 0 : 6), row, textColor);
            row += LINE_HEIGHT;
        }
        // Must pair with pushScale above so later drawing is not left scaled.
        Draw.popScale(context);
    }

    private static List<String> collect(class_310 client, NexusConfig config) {
        List<String> lines = new ArrayList<>();
        if (config.hudShowCoordinates) {
            // Flooring before the cast makes negative positions round down, e.g. -0.5 becomes -1
            // rather than 0.
            lines.add(String.format("%d %d %d",
                    (int) Math.floor(client.field_1724.method_23317()),
                    (int) Math.floor(client.field_1724.method_23318()),
                    (int) Math.floor(client.field_1724.method_23321())));
        }
        if (config.hudShowBiome) {
            String biome = ContextFactory.biomeId(client.field_1687, client.field_1724.method_24515());
            String dimension = NexusText.prettyId(ContextFactory.dimensionId(client.field_1687));
            // Falls back to the dimension alone when no biome id is available.
            lines.add(biome == null ? dimension : NexusText.prettyId(biome) + "  -  " + dimension);
        }
        if (config.hudShowHealth) {
            lines.add(String.format("%.0f/%.0f HP   %d/20   %d AR",
                    client.field_1724.method_6032(), client.field_1724.method_6063(),
                    client.field_1724.method_7344().method_7586(),
                    client.field_1724.method_6096()));
        }
        if (config.hudShowFps) {
            lines.add(client.method_47599() + " fps");
        }
        if (config.hudShowPing) {
            lines.add("Ping: " + ping(client));
        }
        if (config.hudShowArchetype && cachedArchetype != null) {
            lines.add(cachedArchetype);
        }
        if (config.hudShowRecommendation && cachedRecommendation != null) {
            lines.add(class_2561.method_43471("nexus.hud.recommendation").getString() + ": "
                    + cachedRecommendation);
        }
        if (config.hudShowRecentEvent && cachedEvent != null) {
            lines.add(cachedEvent);
        }
        // Alert lines are always appended, regardless of the per-line toggles.
        for (Alert alert : NexusRuntime.core().visibleAlerts(System.currentTimeMillis())) {
            lines.add(NexusText.resolve(alert.message()));
        }
        if (config.debugMode) {
            // Shows 0.00 when there is no core instead of reading the tick average.
            lines.add(String.format("NEXUS %.2f ms/tick",
                    NexusRuntime.core() == null ? 0.0 : NexusClient.averageTickMillis()));
        }
        return lines;
    }

    private static String ping(class_310 client) {
        // Returns a fixed message when method_1542 is true or there is no method_1562 value, and a
        // different one when the player has no entry.
        if (client.method_1542() || client.method_1562() == null) {
            return class_2561.method_43471("nexus.ui.common.server_limit").getString();
        }
        class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
        if (entry == null) {
            return class_2561.method_43471("nexus.ui.common.unavailable").getString();
        }
        return entry.method_2959() + " ms";
    }

    private static void refresh(class_310 client) {
        long now = System.currentTimeMillis();
        if (now - cachedAt < CACHE_MILLIS) {
            return;
        }
        // The timestamp is updated before the core check, so a missing core is also retried only
        // after a full second.
        cachedAt = now;
        NexusCore core = NexusRuntime.core();
        if (core == null) {
            return;
        }
        PlayerProfile profile = core.profile(now);
        Archetype dominant = profile.dominant();
        // Mastery is rounded to a whole percent, e.g. 72.6 shows as "73%".
        cachedArchetype = dominant == null ? null
                : NexusText.resolveKey(dominant.messageKey()) + "  "
                + Math.round(profile.mastery(dominant)) + "%";

        List<Recommendation> recommendations =
                core.recommendations(ContextFactory.of(client.field_1724, client.field_1687), now);
        // Only the first recommendation in the returned list is shown.
        cachedRecommendation = recommendations.isEmpty() ? null
                : NexusText.resolve(recommendations.get(0).title());

        // Asks for one timeline entry with an empty set and keeps only the first one returned.
        List<JourneyEntry> recent = core.timeline(Set.of(), 1);
        cachedEvent = recent.isEmpty() ? null : NexusText.resolve(recent.get(0).title());
    }

    /** Clears the cached values so the next frame re-reads them. */
    public static void invalidate() {
        // A zero timestamp makes now - cachedAt at least CACHE_MILLIS, so the next refresh runs.
        cachedAt = 0L;
        cachedArchetype = null;
        cachedRecommendation = null;
        cachedEvent = null;
    }
}
