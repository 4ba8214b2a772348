/*
 * Drives the fake client through joins, ticks, damage, block breaking and placing, attacks and a
 * death, then reads the results back from the live core that NexusRuntime exposes. One client is
 * started for the whole class and shared by every test. Each test joins its own named world, and
 * the after-each hook leaves it, so no test sees another's in-world data. The helpers wrap the
 * common steps: change the world or the held item, call the interaction manager, then tick once so
 * the tick-driven side can run.
 */
package dev.nexus.evolution.fabric;

import dev.nexus.evolution.alert.AlertType;
import dev.nexus.evolution.core.NexusCore;
import dev.nexus.evolution.death.DeathRecord;
import dev.nexus.evolution.journey.JourneyCategory;
import dev.nexus.evolution.journey.JourneyEntry;
import dev.nexus.evolution.memory.WaypointType;
import dev.nexus.evolution.profile.Archetype;
import dev.nexus.evolution.storage.Json;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_418;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static dev.nexus.evolution.fabric.NexusTestGame.join;
import static dev.nexus.evolution.fabric.NexusTestGame.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The tracking jobs as the game drives them: NexusClient, the bridge and the mixins feeding the core. */
class TrackingTest {

    /**
     * Started once for the class and reused by every test, so per-world state must be dropped by
     * leaving after each test rather than by a new client.
     */
    private static class_310 client;

    @BeforeAll
    static void startGame() {
        client = NexusTestGame.start();
    }

    /**
     * Runs after every test, including ones that already left or stopped or that end inside a
     * world, so the next test always joins from outside any world.
     */
    @AfterEach
    void leaveWorld() {
        client.method_1507(null);
        client.leave();
    }

    private static NexusCore core() {
        return NexusRuntime.core();
    }

    /**
     * Looks for a dedup key among at most the 500 newest timeline entries; the empty category set
     * is used for checks that span biome, level, ore and dimension entries alike.
     */
    private static boolean journeyHas(String dedupKey) {
        return core().timeline(Set.of(), 500).stream().anyMatch(entry -> entry.dedupKey().equals(dedupKey));
    }

    /**
     * Reads the profile at the wall clock because the scores decay over time, so two reads a few
     * milliseconds apart are compared only with a tolerance or against zero.
     */
    private static double raw(Archetype archetype) {
        return core().profile(System.currentTimeMillis()).raw().get(archetype);
    }

    /**
     * Replaces whatever sits in the selected slot with a stack of one, so the next use or attack
     * sees exactly that item.
     */
    private static void hold(class_746 player, class_1792 item) {
        player.method_31548().setStack(player.method_31548().selectedSlot, new class_1799(item, 1));
    }

    /**
     * Sets the block first so that method_2899 acts on a block with the given id; the trailing
     * tick lets any tick-side follow-up run before the caller asserts.
     */
    private static void breakBlock(class_2338 pos, String blockId) {
        client.field_1687.setBlock(pos, new class_2248(blockId));
        client.interactionManager.method_2899(pos);
        client.tick();
    }

    /**
     * Holds a one-block item of the given id and uses it on the target with field_11036; the block
     * lands one above the target, at y 64 for a target at y 63, unless the target takes the click
     * itself.
     */
    private static void place(class_746 player, String blockId, class_2338 against) {
        hold(player, new class_1747(new class_2248(blockId)));
        client.interactionManager.method_2896(player, class_1268.field_5808, new class_3965(against, class_2350.field_11036));
        client.tick();
    }

    /**
     * The directory of whichever world is joined now, so its value changes with every join.
     */
    private static Path profileDirectory() {
        return NexusRuntime.identity().profileDirectory();
    }

    @Test
    void eachWorldKeepsItsOwnDataAcrossJoinsAndLeaves() throws Exception {
        // A singleplayer world gets an sp- key and a folder nexus/worlds/<key> under the config
        // directory, with the world's name written to world.txt.
        join(client, "Alpha");
        String alpha = NexusRuntime.identity().key();
        assertTrue(alpha.startsWith("sp-"));
        Path alphaDir = profileDirectory();
        assertEquals(FabricLoader.getInstance().getConfigDir().resolve("nexus/worlds/" + alpha), alphaDir);
        assertEquals("Alpha", Files.readString(alphaDir.resolve("world.txt")).strip());
        breakBlock(new class_2338(0, 63, 0), "minecraft:stone");
        // Leaving drops the core and writes the data file at once, which is why the file can be
        // read straight after and must already show one mined block.
        client.leave();
        assertNull(NexusRuntime.core());
        assertTrue(Files.readString(alphaDir.resolve("nexus-data.json")).contains("\"blocksMined\":1"));

        // A second world gets a different key and starts from zero, so nothing from Alpha leaks
        // into it.
        join(client, "Beta");
        assertNotEquals(alpha, NexusRuntime.identity().key());
        assertEquals(0, core().miningAnalyzer().blocksMined());
        client.leave();

        // Rejoining Alpha loads the saved count back, so the 1 here comes from disk.
        join(client, "Alpha");
        assertEquals(1, core().miningAnalyzer().blocksMined());
        breakBlock(new class_2338(1, 63, 0), "minecraft:stone");
        // Stopping the client saves the same way leaving does: the second break must be on disk as
        // 2.
        client.stop();
        assertNull(NexusRuntime.core());
        assertTrue(Files.readString(alphaDir.resolve("nexus-data.json")).contains("\"blocksMined\":2"));

        // Servers are keyed by connection type: an ordinary server gets mp-, and passing true gets
        // realm-; each still writes its display name to world.txt.
        client.joinServer("Friends", "play.example.net", false, NexusTestGame.world(), NexusTestGame.player());
        assertTrue(NexusRuntime.identity().key().startsWith("mp-"));
        assertEquals("Friends", Files.readString(profileDirectory().resolve("world.txt")).strip());
        client.leave();
        client.joinServer("Realm", "realm.example.net", true, NexusTestGame.world(), NexusTestGame.player());
        assertTrue(NexusRuntime.identity().key().startsWith("realm-"));
    }

    @Test
    void ticksTurnPlayerChangesIntoEvents() {
        // Joining in plains must at once yield a plains biome entry and a discovery alert, before
        // any movement.
        class_746 player = join(client, "Ticks");
        assertTrue(journeyHas("biome:minecraft:plains"));
        assertTrue(core().visibleAlerts(System.currentTimeMillis()).stream()
                .anyMatch(alert -> alert.type() == AlertType.DISCOVERY));

        client.field_1687.setBiome(10, -50, 60, 50, "minecraft:forest");
        // Forty ticks step x by 0.3 from 0.5 to 12.2; the first position is only a starting point,
        // so the distance is 39 × 0.3 = 11.7.
        for (int i = 0; i < 40; i++) {
            player.setPosition(0.5 + i * 0.3, 64.0, 0.5);
            client.tick();
        }
        assertTrue(journeyHas("biome:minecraft:forest"));
        assertEquals(11.7, core().explorationAnalyzer().distanceBlocks(), 1e-6);
        // A jump of 188.3 blocks in one tick must not count as travel, so the distance stays 11.7.
        player.setPosition(200.5, 64.0, 0.5);
        client.tick();
        assertEquals(11.7, core().explorationAnalyzer().distanceBlocks(), 1e-6);

        player.damage(3.0f, null);
        client.tick();
        assertEquals(3.0, core().combatAnalyzer().lifetimeDamageTaken(), 1e-6);

        // Food going from 14 to 18 is 4, worth 0.1 each, and field_7495 grows by 10, worth 0.05
        // each, so SURVIVAL must rise by 0.4 + 0.5 = 0.9; the first tick at 14 sets the baseline.
        double survival = raw(Archetype.SURVIVAL);
        player.method_7344().setFoodLevel(14);
        client.tick();
        player.method_7344().setFoodLevel(18);
        player.field_7495 += 10;
        client.tick();
        assertEquals(survival + 0.1 * 4 + 0.05 * 10, raw(Archetype.SURVIVAL), 1e-6);
        // Setting field_7520 to 5 must be read as reaching level 5, a milestone level.
        player.field_7520 = 5;
        client.tick();
        assertTrue(journeyHas("level:5"));

        // On the tick that switches to the nether, both the dimension and its biome are recorded,
        // but the 2 damage taken on that same tick is not counted, so the total stays 3.
        class_638 nether = new class_638("minecraft:the_nether");
        nether.setBiome("minecraft:nether_wastes");
        client.changeWorld(nether);
        player.damage(2.0f, null);
        client.tick();
        assertTrue(journeyHas("dimension:minecraft:the_nether"));
        assertTrue(journeyHas("biome:minecraft:nether_wastes"));
        assertEquals(3.0, core().combatAnalyzer().lifetimeDamageTaken(), 1e-6);
        // After one quiet tick back in the overworld, damage counts again: 3 + 1 = 4.
        client.changeWorld(NexusTestGame.world());
        client.tick();
        player.damage(1.0f, null);
        client.tick();
        assertEquals(4.0, core().combatAnalyzer().lifetimeDamageTaken(), 1e-6);
        client.changeWorld(nether);

        // With netherrack above the player's column at x 200, four ticks with 30 as the second
        // argument must add at least 60 ms underground and 90 ms of play; these are lower bounds,
        // not exact sums.
        long played = core().sessionStats().totalPlayMillis();
        nether.setBlock(new class_2338(200, 80, 0), new class_2248("minecraft:netherrack"));
        ticks(client, 4, 30);
        assertTrue(core().miningAnalyzer().undergroundMillis() >= 60);
        assertTrue(core().sessionStats().totalPlayMillis() >= played + 90);
    }

    @Test
    void blockHooksCountMiningFarmingAndBuilding() {
        class_746 player = join(client, "Blocks");
        // Breaking an ore counts it by id and adds a journey entry keyed by that ore.
        breakBlock(new class_2338(3, 40, 3), "minecraft:diamond_ore");
        assertEquals(1, core().miningAnalyzer().oreCount("minecraft:diamond_ore"));
        assertTrue(journeyHas("ore:minecraft:diamond_ore"));

        // Crops count as mined blocks too, making two, and they also feed the FARMING score.
        breakBlock(new class_2338(4, 64, 4), "minecraft:wheat");
        assertEquals(2, core().miningAnalyzer().blocksMined());
        assertTrue(raw(Archetype.FARMING) > 0.0);

        // Placing is checked in the world itself, then in the building count, which opens a
        // building session.
        place(player, "minecraft:oak_planks", new class_2338(0, 63, 0));
        assertEquals("minecraft:oak_planks", class_7923.field_41175.method_10221(
                client.field_1687.method_8320(new class_2338(0, 64, 0)).method_26204()).toString());
        assertEquals(1, core().buildingAnalyzer().blocksPlaced());
        assertTrue(core().buildingAnalyzer().hasOpenSession());
        // Plain planks add nothing to TECHNICAL; a hopper must.
        assertEquals(0.0, raw(Archetype.TECHNICAL));
        place(player, "minecraft:hopper", new class_2338(1, 63, 0));
        assertEquals(2, core().buildingAnalyzer().blocksPlaced());
        assertTrue(raw(Archetype.TECHNICAL) > 0.0);

        // A chest that takes the click itself consumes the use, so nothing is placed and the count
        // stays 2.
        class_2248 chest = new class_2248("minecraft:chest");
        chest.takesClick = true;
        client.field_1687.setBlock(new class_2338(2, 63, 0), chest);
        place(player, "minecraft:oak_planks", new class_2338(2, 63, 0));
        assertEquals(2, core().buildingAnalyzer().blocksPlaced());
    }

    @Test
    void attacksBecomeDamageKillsAndCombatSessions() {
        class_746 player = join(client, "Combat");
        hold(player, new class_1792("minecraft:iron_sword", 250));
        class_1309 zombie = new class_1309(new class_1299("minecraft:zombie"), 10.0f);
        zombie.setPosition(2, 64, 0);
        client.field_1687.addEntity(zombie);

        // One hit counts as 4 dealt damage, names the held item as favourite weapon and opens a
        // combat session.
        client.interactionManager.method_2918(player, zombie);
        client.tick();
        assertEquals(4.0, core().combatAnalyzer().lifetimeDamageDealt(), 1e-6);
        assertEquals("minecraft:iron_sword", core().combatAnalyzer().favouriteWeapon());
        assertTrue(core().combatAnalyzer().inCombat());
        // Three hits of 4 pass the zombie's 10 health, so the third must end in one kill, counted
        // under the entity type.
        client.interactionManager.method_2918(player, zombie);
        client.interactionManager.method_2918(player, zombie);
        client.tick();
        assertEquals(1, core().combatAnalyzer().lifetimeKills());
        assertEquals(1L, core().combatAnalyzer().mobKillBreakdown().get("minecraft:zombie"));

        // One tick with 8,100 as the second argument ends the session, and since the player lived,
        // it is not marked as ended in death.
        ticks(client, 1, 8_100);
        assertFalse(core().combatAnalyzer().inCombat());
        assertFalse(core().combatAnalyzer().lastSession().endedInDeath());

        class_1309 skeleton = new class_1309(new class_1299("minecraft:skeleton"), 20.0f);
        client.field_1687.addEntity(skeleton);
        client.interactionManager.method_2918(player, skeleton);
        client.tick();
        assertTrue(core().combatAnalyzer().inCombat());
        // Damage of 40 with a cause message kills the player; two ticks later the session has
        // closed with the death flag set.
        player.damage(40.0f, "Player was shot by Skeleton");
        ticks(client, 2, 0);
        assertFalse(core().combatAnalyzer().inCombat());
        assertTrue(core().combatAnalyzer().lastSession().endedInDeath());
    }

    @Test
    void aDeathIsReconstructedAndSavedAtOnce() throws Exception {
        // The player is built before joining so the bread is already in hand when the world loads.
        class_746 player = NexusTestGame.player();
        hold(player, new class_1792("minecraft:bread"));
        join(client, "Death", player);
        // Five steps from x 0.5 to 4.5, each followed by a tick with 300 as the second argument,
        // give the tracker a path; the death spot must then be at x 4.5.
        for (int i = 0; i < 5; i++) {
            player.setPosition(0.5 + i, 64.0, 0.5);
            ticks(client, 1, 300);
        }
        // The 6 damage with no source must show up in the record as a moment with a null subject.
        player.damage(6.0f, null);
        client.tick();
        // The death screen opens inside damage() itself, showing the cause text, before any tick.
        player.damage(20.0f, "Player fell from a high place");
        assertTrue(client.field_1755 instanceof class_418);
        assertTrue(NexusTestGame.screen(client).contains("Player fell from a high place"));
        // Two ticks let the death be built and saved; everything below reads that single record,
        // the data file included, so the save happens without leaving.
        ticks(client, 2, 0);

        DeathRecord death = core().deathTracker().lastDeath().orElseThrow();
        assertEquals("Player fell from a high place", death.cause());
        assertEquals("minecraft:overworld", death.dimension());
        assertEquals(4.5, death.position().x(), 1e-6);
        assertTrue(death.moments().stream().anyMatch(moment -> moment.subject() == null
                && moment.type().name().equals("DAMAGE_TAKEN") && moment.amount() == 6.0));
        assertTrue(death.path().size() >= 2);
        assertEquals(List.of("minecraft:bread"), death.items());
        assertTrue(death.hasHealthBefore());
        assertEquals(1, core().worldMemory().ofType(WaypointType.DEATH).size());
        List<JourneyEntry> deaths = core().timeline(Set.of(JourneyCategory.DEATH), 10);
        assertEquals(1, deaths.size());
        assertTrue(core().visibleAlerts(System.currentTimeMillis()).stream()
                .anyMatch(alert -> alert.type() == AlertType.DEATH_SAVED));
        Json.Node saved = Json.parse(Files.readString(NexusRuntime.identity().dataFile()));
        assertEquals("Player fell from a high place", saved.get("sections").get("deaths").get("deaths")
                .items().get(0).optString("cause", null));

        // After respawn, damage counts again on top of the old total.
        NexusTestGame.click(client, "Respawn");
        client.tick();
        double taken = core().combatAnalyzer().lifetimeDamageTaken();
        player.damage(1.0f, null);
        client.tick();
        assertEquals(taken + 1.0, core().combatAnalyzer().lifetimeDamageTaken(), 1e-6);
        // A death without a damage call is not recorded on the next two ticks; it appears only
        // after a tick with 1,600 as the second argument, and then carries no cause.
        player.setHealth(0.0f);
        client.tick();
        client.tick();
        assertEquals(1, core().deathTracker().deathCount());
        ticks(client, 1, 1_600);
        assertEquals(2, core().deathTracker().deathCount());
        assertFalse(core().deathTracker().lastDeath().orElseThrow().hasCause());
    }
}
