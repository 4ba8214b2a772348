package dev.nexus.evolution.alert;

import dev.nexus.evolution.config.NexusConfig;
import dev.nexus.evolution.core.PlayerContext;
import dev.nexus.evolution.i18n.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns raw state into at most a handful of high-value {@link Message}s.
 *
 * <h3>Why not "if low → notify"</h3>
 * Alerts are raised against <b>thresholds with hysteresis and cooldown</b>, not
 * absolute triggers:
 * <ul>
 *   <li>Each alert fires when a condition becomes true, and must see the
 *       condition clear before it can fire again.</li>
 *   <li>{@link NexusConfig#alertCooldownMillis} rate-limits by {@code (type,
 *       dedup)} so flapping can't spam the HUD.</li>
 *   <li>The HUD shows at most {@link NexusConfig#maxActiveAlerts}.</li>
 *   <li>Player opt-out shortcut is {@link NexusConfig#notificationsEnabled}.</li>
 * </ul>
 *
 * <p>Other alerts come in directly through {@link #raise}; {@link #evaluate}
 * polls the condition-style alerts from the latest {@link PlayerContext}.</p>
 */
public final class AlertManager {

    /* ---- thresholds ---- */

    private static final double HEALTH_FIRE        = 0.35;
    /**
     * A hysteresis gap separates each fire line from its rearm line. Health fires at 0.35 or below
     * and must climb back to 0.55 or above before it can fire again, so hovering near 0.35
     * produces one alert.
     */
    private static final double HEALTH_REARM      = 0.55;
    private static final int    FOOD_FIRE         = 6;
    private static final int    FOOD_REARM        = 12;
    private static final double TOOL_FIRE         = 0.10;
    private static final double TOOL_REARM        = 0.25;
    private static final double ARMOR_FIRE        = 0.15;
    private static final double ARMOR_REARM       = 0.35;
    /**
     * Inventory runs the other way from the rest. It fires when the fill ratio rises to 0.90 and
     * rearms only once it falls to 0.75 or below.
     */
    private static final double INVENTORY_FIRE    = 0.90; // 90% full
    private static final double INVENTORY_REARM   = 0.75;

    private final NexusConfig config;

    /** Active alerts in arrival order; {@link #visible} sorts by severity. */
    private final List<Alert> active = new ArrayList<>();

    /** Cooldown ledger: dedupKey → last raised. */
    private final Map<String, Long> lastRaised = new HashMap<>();

    /** Hysteresis arming flags per condition type. */
    private final Map<AlertType, Boolean> armed = new HashMap<>();

    /** Total number of alerts accepted by {@link #raise}. */
    private long raisedCount;

    /**
     * Every type starts armed, so the first crossing after construction fires at once.
     */
    public AlertManager(NexusConfig config) {
        this.config = config;
        for (AlertType type : AlertType.values()) {
            armed.put(type, Boolean.TRUE);
        }
    }

    /**
     * Raise an alert directly.
     *
     * @return true if it was accepted (not cooled down, notifications on)
     */
    public boolean raise(AlertType type, Message message, long now, String dedupKey) {
        // Returns before touching the ledger, so an opted-out attempt neither starts a cooldown
        // nor disarms a condition.
        if (!config.notificationsEnabled) return false;

        // Condition alerts pass a null dedupKey, which gives one ledger entry per type, for
        // example "LOW_FOOD". Direct callers get "TYPE:dedup" keys, each cooled down on its own.
        String key = dedupKey == null ? type.name() : type.name() + ":" + dedupKey;
        Long last = lastRaised.get(key);
        // The comparison is strict. With a 10000 ms cooldown and a raise at 1000, the next raise
        // is accepted from 11000 onward.
        if (last != null && (now - last) < config.alertCooldownMillis) return false;

        // The ledger is written only on acceptance, so rejected attempts never extend the
        // cooldown.
        lastRaised.put(key, now);
        active.add(new Alert(type, message, now, now + config.notificationDurationMillis, key));
        // Counted even if the cap trim below drops this alert straight away.
        raisedCount++;
        enforceCap();
        return true;
    }

    /**
     * The sort reorders the list in place. The tail is dropped lowest severity first and, within
     * one severity, oldest first. A new alert below every held severity is discarded at once.
     */
    private void enforceCap() {
        if (active.size() <= config.maxActiveAlerts) return;
        // Keep the most important ones; drop the rest quietly — never queue
        // invisible spam for later.
        active.sort(Comparator.comparingInt((Alert a) -> a.type().severity()).reversed()
                .thenComparing(Comparator.comparingLong(Alert::raisedAt).reversed()));
        while (active.size() > config.maxActiveAlerts) {
            active.remove(active.size() - 1);
        }
    }

    /**
     * Evaluate state-style alerts from a fresh context. Safe to call every poll
     * tick: hysteresis + cooldown stop repeats.
     */
    public void evaluate(PlayerContext ctx, long now) {
        // A null context leaves the arming flags untouched.
        if (ctx == null || !config.notificationsEnabled) return;

        checkCondition(AlertType.LOW_HEALTH,
                ctx.healthRatio() <= HEALTH_FIRE, ctx.healthRatio() >= HEALTH_REARM, now,
                Message.of("nexus.alert.low_health", format(ctx.health())));

        checkCondition(AlertType.LOW_FOOD,
                ctx.food() <= FOOD_FIRE, ctx.food() >= FOOD_REARM, now,
                Message.of("nexus.alert.low_food", ctx.food()));

        if (ctx.hasToolDurability()) {
            checkCondition(AlertType.TOOL_BREAKING,
                    ctx.toolDurabilityRatio() <= TOOL_FIRE, ctx.toolDurabilityRatio() >= TOOL_REARM, now,
                    Message.of("nexus.alert.tool_breaking",
                            ctx.heldItemId() == null ? "?" : ctx.heldItemId(),
                            percent(ctx.toolDurabilityRatio())));
        }

        if (ctx.hasArmorDurability()) {
            checkCondition(AlertType.LOW_ARMOR,
                    ctx.armorDurabilityRatio() <= ARMOR_FIRE, ctx.armorDurabilityRatio() >= ARMOR_REARM, now,
                    Message.of("nexus.alert.low_armor", percent(ctx.armorDurabilityRatio())));
        }

        checkCondition(AlertType.INVENTORY_FULL,
                ctx.inventoryFillRatio() >= INVENTORY_FIRE, ctx.inventoryFillRatio() <= INVENTORY_REARM, now,
                Message.of("nexus.alert.inventory_full", percent(ctx.inventoryFillRatio())));
    }

    /** Hysteresis gate: fire on first crossing, re-arm only after the rearm line. */
    private void checkCondition(AlertType type, boolean firing, boolean rearm,
                                long now, Message message) {
        boolean isArmed = armed.getOrDefault(type, Boolean.TRUE);
        if (firing && isArmed) {
            // A type disarms only when the raise is accepted. If the cooldown rejects it, the type
            // stays armed and retries on every tick while the condition holds.
            if (raise(type, message, now, null)) {
                armed.put(type, Boolean.FALSE);
            }
        } else if (rearm && !isArmed) {
            armed.put(type, Boolean.TRUE);
        }
    }

    /**
     * Rounds half up to a whole number, so 7.6 becomes "8".
     */
    private static String format(double v) {
        return String.valueOf(Math.round(v));
    }

    /**
     * 0.104 becomes "10%" and 0.905 becomes "91%".
     */
    private static String percent(double ratio) {
        return Math.round(ratio * 100) + "%";
    }

    /**
     * The HUD view: live alerts, severity-descending. Also expires
     * dwell-elapsed alerts as a side effect.
     */
    public List<Alert> visible(long now) {
        // Expiry happens only here. Until visible is called, expired alerts still count toward the
        // cap in enforceCap.
        active.removeIf(a -> a.isExpired(now));
        List<Alert> out = new ArrayList<>(active);
        // List.sort is stable, so alerts of equal severity keep their order from the active list.
        out.sort(Comparator.comparingInt((Alert a) -> a.type().severity()).reversed());
        return out;
    }

    /** Dismiss by dedup key (bookkeeping; the source condition still controls re-raise). */
    public void dismiss(String dedupKey) {
        // Takes the composed key that raise stored, "TYPE" or "TYPE:dedup", not the raw dedupKey
        // given to raise.
        active.removeIf(a -> a.dedupKey().equals(dedupKey));
    }

    /** Clear everything. */
    public void dismissAll() {
        // The cooldown ledger and arming flags are left alone, so cleared conditions can't re-fire
        // until they rearm.
        active.clear();
    }

    /** Lifetime raised count (never decremented). */
    public long raisedCount() {
        return raisedCount;
    }
}
