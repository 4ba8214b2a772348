/*
 * Holds the translation keys the code emits as string constants grouped by feature, and exposes
 * all(), which collects them by reflection into one set. Every constant's value starts with
 * "nexus.", the prefix Translations.resolveArgs checks before treating a message argument as a key
 * to translate, so these keys work both as message keys and as arguments.
 */
package dev.nexus.evolution.i18n;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Typed constants for every translation key Nexus emits.
 */
public final class MessageKeys {

    // Lifecycle / journey events.
    public static final String JOURNEY_SPAWN = "nexus.journey.spawn";
    public static final String JOURNEY_FIRST_ITEM = "nexus.journey.first_item";
    public static final String JOURNEY_FIRST_BLOCK = "nexus.journey.first_block";
    public static final String JOURNEY_BIOME_DISCOVERED = "nexus.journey.biome_discovered";
    public static final String JOURNEY_STRUCTURE_DISCOVERED = "nexus.journey.structure_discovered";
    public static final String JOURNEY_DIMENSION_ENTERED = "nexus.journey.dimension_entered";
    public static final String JOURNEY_BOSS_DEFEATED = "nexus.journey.boss_defeated";
    public static final String JOURNEY_DEATH = "nexus.journey.death";
    public static final String JOURNEY_LEVEL_MILESTONE = "nexus.journey.level_milestone";
    public static final String JOURNEY_LANDMARK_DETECTED = "nexus.journey.landmark_detected";
    public static final String JOURNEY_ADVANCEMENT = "nexus.journey.advancement";
    public static final String JOURNEY_MINING_MILESTONE = "nexus.journey.mining_milestone";
    public static final String JOURNEY_BUILDING_MILESTONE = "nexus.journey.building_milestone";
    public static final String JOURNEY_TRAVEL_MILESTONE = "nexus.journey.travel_milestone";

    // Alerts.
    public static final String ALERT_LOW_HEALTH = "nexus.alert.low_health";
    public static final String ALERT_LOW_FOOD = "nexus.alert.low_food";
    public static final String ALERT_LOW_ARMOR = "nexus.alert.low_armor";
    public static final String ALERT_TOOL_BREAKING = "nexus.alert.tool_breaking";
    public static final String ALERT_INVENTORY_FULL = "nexus.alert.inventory_full";
    public static final String ALERT_NEW_BIOME = "nexus.alert.new_biome";
    public static final String ALERT_NEW_STRUCTURE = "nexus.alert.new_structure";
    public static final String ALERT_DEATH_SAVED = "nexus.alert.death_saved";
    public static final String ALERT_MILESTONE = "nexus.alert.milestone";
    public static final String ALERT_DISCOVERY = "nexus.alert.discovery";

    // Recommendations.
    public static final String RECOMMEND_RETURN_TO_BASE = "nexus.recommend.return_to_base";
    /**
     * Each recommendation key is paired with a key of the same value plus a ".why" suffix,
     * declared right after it.
     */
    public static final String RECOMMEND_RETURN_TO_BASE_WHY = "nexus.recommend.return_to_base.why";
    public static final String RECOMMEND_EAT = "nexus.recommend.eat";
    public static final String RECOMMEND_EAT_WHY = "nexus.recommend.eat.why";
    public static final String RECOMMEND_RETREAT = "nexus.recommend.retreat";
    public static final String RECOMMEND_RETREAT_WHY = "nexus.recommend.retreat.why";
    public static final String RECOMMEND_REPAIR_TOOL = "nexus.recommend.repair_tool";
    public static final String RECOMMEND_REPAIR_TOOL_WHY = "nexus.recommend.repair_tool.why";
    public static final String RECOMMEND_REPAIR_ARMOR = "nexus.recommend.repair_armor";
    public static final String RECOMMEND_REPAIR_ARMOR_WHY = "nexus.recommend.repair_armor.why";
    public static final String RECOMMEND_STOCK_FOOD = "nexus.recommend.stock_food";
    public static final String RECOMMEND_STOCK_FOOD_WHY = "nexus.recommend.stock_food.why";
    public static final String RECOMMEND_RECOVER_ITEMS = "nexus.recommend.recover_items";
    public static final String RECOMMEND_RECOVER_ITEMS_WHY = "nexus.recommend.recover_items.why";
    public static final String RECOMMEND_SHELTER = "nexus.recommend.shelter";
    public static final String RECOMMEND_SHELTER_WHY = "nexus.recommend.shelter.why";
    public static final String RECOMMEND_MARK_LOCATION = "nexus.recommend.mark_location";
    public static final String RECOMMEND_MARK_LOCATION_WHY = "nexus.recommend.mark_location.why";

    // Combat hints.
    public static final String COMBAT_HINT_FATAL = "nexus.combat.hint.fatal";
    public static final String COMBAT_HINT_REPOSITION = "nexus.combat.hint.reposition";
    public static final String COMBAT_HINT_LONG_FIGHT = "nexus.combat.hint.long_fight";
    public static final String COMBAT_HINT_CLEAN = "nexus.combat.hint.clean";

    // Shared fragments.
    public static final String COMMON_UNAVAILABLE = "nexus.common.unavailable";
    public static final String COMMON_ESTIMATE = "nexus.common.estimate";

    /**
     * The class only holds constants, so the private constructor keeps it from being instantiated.
     */
    private MessageKeys() {}

    /**
     * Returns every key this class declares, in declaration order.
     */
    public static Set<String> all() {
        // LinkedHashSet keeps the order in which reflection returns the fields and collapses any
        // two constants that share a value into one entry.
        Set<String> keys = new LinkedHashSet<>();
        // getDeclaredFields includes private fields but not inherited ones, so only constants
        // declared in this class are collected.
        for (Field field : MessageKeys.class.getDeclaredFields()) {
            // The type check skips any non-String field; every String field must stay static,
            // because Field.get(null) on an instance field throws NullPointerException.
            if (field.getType() == String.class) {
                try {
                    // Reading a field of this class from its own code needs no setAccessible call.
                    keys.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    // The failure is rethrown unchecked with the field name, so callers of all()
                    // handle no checked exception.
                    throw new IllegalStateException("cannot read message key constant " + field.getName(), e);
                }
            }
        }
        // Each call builds a new mutable set; changing it leaves the constants untouched.
        return keys;
    }
}
