/*
 * Holds every client setting as a public field with a default, converts the settings to and from a
 * JSON object, and repairs values through validate. fromJson starts from a fresh instance,
 * overrides each field whose key is present, and then runs validate, so the config it returns is
 * always clamped. toJson writes the fields back under the same keys. validate first clamps numeric
 * fields and fills null or blank ones, then applies performance-mode overrides on top. Code that
 * assigns fields directly gets none of these checks until validate is called.
 */
package dev.nexus.evolution.config;

import dev.nexus.evolution.storage.Json;

/**
 * Client configuration, serialized as a JSON object.
 * Every field has a default and a clamp range; {@link #validate()}
 * is applied when the config is read from JSON.
 */
public final class NexusConfig {

    /**
     * Written under the key "schema" by toJson.
     */
    public static final int SCHEMA_VERSION = 1;

    // Master switches
    public boolean enabled = true;
    public boolean analyticsEnabled = true;
    public boolean timelineTrackingEnabled = true;
    public boolean mapTrackingEnabled = true;
    /**
     * Route tracking is the only master switch that starts off.
     */
    public boolean routeTrackingEnabled = false;
    public boolean landmarkDetectionEnabled = true;
    public boolean recommendationsEnabled = true;
    public boolean notificationsEnabled = true;

    // HUD
    public boolean hudEnabled = true;
    public HudAnchor hudAnchor = HudAnchor.TOP_LEFT;
    /**
     * validate clamps this to 0.5 to 3.0 and turns NaN into 0.5.
     */
    public double hudScale = 1.0;
    public boolean hudShowCoordinates = true;
    public boolean hudShowBiome = true;
    public boolean hudShowArchetype = true;
    public boolean hudShowHealth = false;
    public boolean hudShowFps = false;
    public boolean hudShowPing = false;
    public boolean hudShowRecommendation = true;
    public boolean hudShowRecentEvent = false;
    public boolean hudCompact = false;
    /**
     * validate clamps this to 0.15 to 1.0.
     */
    public double hudOpacity = 0.85;

    // Notifications & alerts
    public long notificationDurationMillis = 4_000L;
    /**
     * validate keeps this between 5 seconds and 1 hour, and keeps maxActiveAlerts between 1 and
     * 10.
     */
    public long alertCooldownMillis = 60_000L;
    public int maxActiveAlerts = 3;

    // Recommendations
    public int maxRecommendations = 3;

    // Archetype scoring
    public double archetypeHalfLifeHours = 72.0;
    /**
     * validate clamps this to 100 to 1,000,000, and clamps the half-life above to 1 to 8,760
     * hours.
     */
    public double archetypeSaturation = 5_000.0;

    // Timeline / journeys
    public int maxTimelineEvents = 2_000;
    public long journeyDuplicateWindowMillis = 300_000L;

    // Map / routes
    public long routeSampleIntervalMillis = 5_000L;
    /**
     * When performance mode is on, validate lowers this to at most 1,000 and raises
     * routeSampleIntervalMillis to at least 15,000.
     */
    public int maxRoutePoints = 4_000;
    public int landmarkCellSize = 32;
    public long landmarkDwellThresholdMillis = 300_000L;

    // Storage & retention
    public long autoSaveIntervalMillis = 60_000L;
    /**
     * Allowed range is 0 to 3,650, and zero is both the default and the lower bound.
     */
    public int dataRetentionDays = 0;

    // Appearance
    public AnimationLevel animationLevel = AnimationLevel.FULL;
    public boolean performanceMode = false;
    public boolean debugMode = false;
    /**
     * validate resets a null or blank language to en_us.
     */
    public String language = "en_us";

    // Onboarding
    public boolean welcomeCompleted = false;

    // Keybinds
    public String dashboardKey = "key.keyboard.n";
    /**
     * Keybind names are kept exactly as stored, because validate does not check them.
     */
    public String recommendationKey = "key.keyboard.j";
    public String waypointKey = "key.keyboard.b";

    /** Clamps every numeric field to a safe range and fills missing values. Idempotent. */
    public NexusConfig validate() {
        // Example: a stored hudScale of 5 becomes 3.0, and 0.2 becomes 0.5.
        hudScale = clamp(hudScale, 0.5, 3.0);
        hudOpacity = clamp(hudOpacity, 0.15, 1.0);
        notificationDurationMillis = clamp(notificationDurationMillis, 1_000L, 30_000L);
        alertCooldownMillis = clamp(alertCooldownMillis, 5_000L, 3_600_000L);
        // Integer fields go through the long overload and are cast back. Every bound fits in an
        // int, so the cast cannot overflow.
        maxActiveAlerts = (int) clamp(maxActiveAlerts, 1L, 10L);
        maxRecommendations = (int) clamp(maxRecommendations, 1L, 10L);
        archetypeHalfLifeHours = clamp(archetypeHalfLifeHours, 1.0, 8_760.0);
        archetypeSaturation = clamp(archetypeSaturation, 100.0, 1_000_000.0);
        maxTimelineEvents = (int) clamp(maxTimelineEvents, 50L, 20_000L);
        // Zero is allowed here, unlike the lower bounds of most other ranges.
        journeyDuplicateWindowMillis = clamp(journeyDuplicateWindowMillis, 0L, 86_400_000L);
        routeSampleIntervalMillis = clamp(routeSampleIntervalMillis, 1_000L, 120_000L);
        maxRoutePoints = (int) clamp(maxRoutePoints, 100L, 50_000L);
        landmarkCellSize = (int) clamp(landmarkCellSize, 8L, 256L);
        landmarkDwellThresholdMillis = clamp(landmarkDwellThresholdMillis, 30_000L, 86_400_000L);
        autoSaveIntervalMillis = clamp(autoSaveIntervalMillis, 10_000L, 900_000L);
        dataRetentionDays = (int) clamp(dataRetentionDays, 0L, 3_650L);
        if (language == null || language.isBlank()) {
            language = "en_us";
        }
        // Both enum fields must be non-null because toJson calls name() on them.
        if (hudAnchor == null) {
            hudAnchor = HudAnchor.TOP_LEFT;
        }
        if (animationLevel == null) {
            animationLevel = AnimationLevel.FULL;
        }
        // Performance mode trades tracking detail and animation for lower overhead.
        if (performanceMode) {
            // These overrides run after clamping, so they win. With defaults, the route interval
            // rises from 5,000 to 15,000, route points drop from 4,000 to 1,000, and autosave
            // rises from 60,000 to 120,000. Each result stays inside its clamp range, so a second
            // validate gives the same values.
            routeSampleIntervalMillis = Math.max(routeSampleIntervalMillis, 15_000L);
            maxRoutePoints = Math.min(maxRoutePoints, 1_000);
            // NONE is stored in the field and written out by toJson, so it stays NONE after
            // performance mode is switched off until it is set again.
            animationLevel = AnimationLevel.NONE;
            autoSaveIntervalMillis = Math.max(autoSaveIntervalMillis, 120_000L);
        }
        return this;
    }

    private static double clamp(double value, double min, double max) {
        // NaN is checked explicitly because Math.min and Math.max return NaN when given it, which
        // would let NaN through the clamp.
        if (Double.isNaN(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public Json.Node toJson() {
        var root = Json.Node.object();
        root.put("schema", SCHEMA_VERSION);
        root.put("enabled", enabled);
        root.put("analyticsEnabled", analyticsEnabled);
        root.put("timelineTrackingEnabled", timelineTrackingEnabled);
        root.put("mapTrackingEnabled", mapTrackingEnabled);
        root.put("routeTrackingEnabled", routeTrackingEnabled);
        root.put("landmarkDetectionEnabled", landmarkDetectionEnabled);
        root.put("recommendationsEnabled", recommendationsEnabled);
        root.put("notificationsEnabled", notificationsEnabled);
        root.put("hudEnabled", hudEnabled);
        // Enums are written by constant name, and enumOf reads them back regardless of case.
        root.put("hudAnchor", hudAnchor.name());
        root.put("hudScale", hudScale);
        root.put("hudShowCoordinates", hudShowCoordinates);
        root.put("hudShowBiome", hudShowBiome);
        root.put("hudShowArchetype", hudShowArchetype);
        root.put("hudShowHealth", hudShowHealth);
        root.put("hudShowFps", hudShowFps);
        root.put("hudShowPing", hudShowPing);
        root.put("hudShowRecommendation", hudShowRecommendation);
        root.put("hudShowRecentEvent", hudShowRecentEvent);
        root.put("hudCompact", hudCompact);
        root.put("hudOpacity", hudOpacity);
        root.put("notificationDurationMillis", notificationDurationMillis);
        root.put("alertCooldownMillis", alertCooldownMillis);
        root.put("maxActiveAlerts", maxActiveAlerts);
        root.put("maxRecommendations", maxRecommendations);
        root.put("archetypeHalfLifeHours", archetypeHalfLifeHours);
        root.put("archetypeSaturation", archetypeSaturation);
        root.put("maxTimelineEvents", maxTimelineEvents);
        root.put("journeyDuplicateWindowMillis", journeyDuplicateWindowMillis);
        root.put("routeSampleIntervalMillis", routeSampleIntervalMillis);
        root.put("maxRoutePoints", maxRoutePoints);
        root.put("landmarkCellSize", landmarkCellSize);
        root.put("landmarkDwellThresholdMillis", landmarkDwellThresholdMillis);
        root.put("autoSaveIntervalMillis", autoSaveIntervalMillis);
        // Every value written here is the field as it stands, so a config that skipped validate is
        // saved unclamped.
        root.put("dataRetentionDays", dataRetentionDays);
        root.put("animationLevel", animationLevel.name());
        root.put("performanceMode", performanceMode);
        root.put("debugMode", debugMode);
        root.put("language", language);
        root.put("welcomeCompleted", welcomeCompleted);
        root.put("dashboardKey", dashboardKey);
        root.put("recommendationKey", recommendationKey);
        root.put("waypointKey", waypointKey);
        return root;
    }

    public static NexusConfig fromJson(Json.Node root) {
        NexusConfig config = new NexusConfig();
        if (root == null || !root.isObject()) {
            // Null or non-object input yields the validated defaults.
            return config.validate();
        }
        // Each lookup falls back to the field's current default, so a partial file keeps the
        // defaults for every key it lacks.
        config.enabled = root.optBoolean("enabled", config.enabled);
        config.analyticsEnabled = root.optBoolean("analyticsEnabled", config.analyticsEnabled);
        config.timelineTrackingEnabled = root.optBoolean("timelineTrackingEnabled", config.timelineTrackingEnabled);
        config.mapTrackingEnabled = root.optBoolean("mapTrackingEnabled", config.mapTrackingEnabled);
        config.routeTrackingEnabled = root.optBoolean("routeTrackingEnabled", config.routeTrackingEnabled);
        config.landmarkDetectionEnabled = root.optBoolean("landmarkDetectionEnabled", config.landmarkDetectionEnabled);
        config.recommendationsEnabled = root.optBoolean("recommendationsEnabled", config.recommendationsEnabled);
        config.notificationsEnabled = root.optBoolean("notificationsEnabled", config.notificationsEnabled);
        config.hudEnabled = root.optBoolean("hudEnabled", config.hudEnabled);
        // The null default lets enumOf see a missing key and keep the fallback anchor.
        config.hudAnchor = enumOf(HudAnchor.class, root.optString("hudAnchor", null), config.hudAnchor);
        config.hudScale = root.optDouble("hudScale", config.hudScale);
        config.hudShowCoordinates = root.optBoolean("hudShowCoordinates", config.hudShowCoordinates);
        config.hudShowBiome = root.optBoolean("hudShowBiome", config.hudShowBiome);
        config.hudShowArchetype = root.optBoolean("hudShowArchetype", config.hudShowArchetype);
        config.hudShowHealth = root.optBoolean("hudShowHealth", config.hudShowHealth);
        config.hudShowFps = root.optBoolean("hudShowFps", config.hudShowFps);
        config.hudShowPing = root.optBoolean("hudShowPing", config.hudShowPing);
        config.hudShowRecommendation = root.optBoolean("hudShowRecommendation", config.hudShowRecommendation);
        config.hudShowRecentEvent = root.optBoolean("hudShowRecentEvent", config.hudShowRecentEvent);
        config.hudCompact = root.optBoolean("hudCompact", config.hudCompact);
        config.hudOpacity = root.optDouble("hudOpacity", config.hudOpacity);
        config.notificationDurationMillis = root.optLong("notificationDurationMillis", config.notificationDurationMillis);
        config.alertCooldownMillis = root.optLong("alertCooldownMillis", config.alertCooldownMillis);
        config.maxActiveAlerts = root.optInt("maxActiveAlerts", config.maxActiveAlerts);
        config.maxRecommendations = root.optInt("maxRecommendations", config.maxRecommendations);
        config.archetypeHalfLifeHours = root.optDouble("archetypeHalfLifeHours", config.archetypeHalfLifeHours);
        config.archetypeSaturation = root.optDouble("archetypeSaturation", config.archetypeSaturation);
        config.maxTimelineEvents = root.optInt("maxTimelineEvents", config.maxTimelineEvents);
        config.journeyDuplicateWindowMillis = root.optLong("journeyDuplicateWindowMillis", config.journeyDuplicateWindowMillis);
        config.routeSampleIntervalMillis = root.optLong("routeSampleIntervalMillis", config.routeSampleIntervalMillis);
        config.maxRoutePoints = root.optInt("maxRoutePoints", config.maxRoutePoints);
        config.landmarkCellSize = root.optInt("landmarkCellSize", config.landmarkCellSize);
        config.landmarkDwellThresholdMillis = root.optLong("landmarkDwellThresholdMillis", config.landmarkDwellThresholdMillis);
        config.autoSaveIntervalMillis = root.optLong("autoSaveIntervalMillis", config.autoSaveIntervalMillis);
        config.dataRetentionDays = root.optInt("dataRetentionDays", config.dataRetentionDays);
        config.animationLevel = enumOf(AnimationLevel.class, root.optString("animationLevel", null), config.animationLevel);
        config.performanceMode = root.optBoolean("performanceMode", config.performanceMode);
        config.debugMode = root.optBoolean("debugMode", config.debugMode);
        // A blank stored language passes through here and is replaced with en_us by validate.
        config.language = root.optString("language", config.language);
        config.welcomeCompleted = root.optBoolean("welcomeCompleted", config.welcomeCompleted);
        config.dashboardKey = root.optString("dashboardKey", config.dashboardKey);
        config.recommendationKey = root.optString("recommendationKey", config.recommendationKey);
        config.waypointKey = root.optString("waypointKey", config.waypointKey);
        // validate runs last, so out-of-range stored values come back clamped; for example,
        // maxActiveAlerts 50 becomes 10. With performanceMode true, the performance overrides are
        // applied as well.
        return config.validate();
    }

    /**
     * Matches the name against each constant regardless of case, so "top_right" gives TOP_RIGHT. A
     * null name, or a name matching no constant, returns the fallback.
     */
    private static <E extends Enum<E>> E enumOf(Class<E> type, String name, E fallback) {
        if (name == null) {
            return fallback;
        }
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return fallback;
    }
}
