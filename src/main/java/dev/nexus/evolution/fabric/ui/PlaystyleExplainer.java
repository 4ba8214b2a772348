/*
 * Builds a single English sentence about the player's dominant archetype, filling it with figures
 * the core's analyzers and death tracker report. styleKey forms a lookup key from the enum
 * constant's name. explain returns an empty string when there is no core or no dominant archetype,
 * and otherwise picks one template per archetype.
 */
package dev.nexus.evolution.fabric.ui;

import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.fabric.NexusText;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.profile.PlayerProfile;

import java.util.Locale;

/**
 * Generates the player-facing explanation of the dominant archetype from values the
 * local profile measured.
 */
public final class PlaystyleExplainer {
    private PlaystyleExplainer() {
    }

    /** The label key shown as the style name. */
    public static String styleKey(Archetype archetype) {
        // Locale.ROOT keeps the lower-casing independent of the system locale, e.g. MINING gives
        // "nexus.ui.evolution.style.mining".
        return "nexus.ui.evolution.style." + archetype.name().toLowerCase(Locale.ROOT);
    }

    /** A short sentence built from the measured profile; empty without a core or dominant archetype. */
    public static String explain(NexusCore core, PlayerProfile profile) {
        Archetype dominant = profile.dominant();
        if (core == null || dominant == null) {
            return "";
        }
        // Rounded share of the dominant archetype, used only by the FARMING and TECHNICAL
        // sentence.
        long share = Math.round(profile.share(dominant));
        // The switch has no default, so every Archetype constant needs a branch for this to
        // compile.
        return switch (dominant) {
            case EXPLORATION -> String.format("You have travelled %.1f km, seen %d biomes and visited %d dimensions.",
                    core.explorationAnalyzer().distanceKilometres(),
                    core.explorationAnalyzer().biomeCount(),
                    core.explorationAnalyzer().dimensionCount());
            case MINING -> String.format("You have broken %s blocks and spent %s underground.",
                    Draw.count(core.miningAnalyzer().blocksMined()),
                    Draw.duration(core.miningAnalyzer().undergroundMillis()));
            case BUILDING -> {
                String block = core.buildingAnalyzer().dominantBlock();
                // Without a dominant block the shorter sentence is used; the weapon case below
                // works the same way.
                yield block == null
                        ? String.format("You have placed %s blocks.",
                        Draw.count(core.buildingAnalyzer().blocksPlaced()))
                        : String.format("You have placed %s blocks, mostly %s.",
                        Draw.count(core.buildingAnalyzer().blocksPlaced()),
                        NexusText.prettyId(block));
            }
            case COMBAT -> {
                String weapon = core.combatAnalyzer().favouriteWeapon();
                yield weapon == null
                        ? String.format("You have defeated %s creatures.",
                        Draw.count(core.combatAnalyzer().lifetimeKills()))
                        : String.format("You have defeated %s creatures, usually with %s.",
                        Draw.count(core.combatAnalyzer().lifetimeKills()),
                        NexusText.prettyId(weapon));
            }
            // Damage is rounded to a whole number before count formatting.
            case SURVIVAL -> String.format("You have absorbed %s damage across %d recorded deaths.",
                    Draw.count(Math.round(core.combatAnalyzer().lifetimeDamageTaken())),
                    core.deathTracker().deathCount());
            // The doubled percent sign prints a literal "%", e.g. a share of 42 gives "42% of your
            // recent…".
            case FARMING, TECHNICAL -> String.format("%d%% of your recent recorded activity falls into this category.",
                    share);
        };
    }
}
