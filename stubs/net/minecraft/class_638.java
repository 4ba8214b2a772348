/* Stand-in for Minecraft's ClientWorld (host part; not the mod). */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The world the client sees: a dimension, blocks by position (air where none), entities
 * by id, biomes the driver lays out, and the time of day.
 */
public final class class_638 extends class_1937 {

    private static final class_2680 AIR = new class_2680(new class_2248("minecraft:air"));

    /** Driver: the time of day in ticks. */
    public long timeOfDay;

    private final class_5321<class_1937> dimension;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Integer, class_1297> entities = new HashMap<>();
    private final List<BiomeArea> biomeAreas = new ArrayList<>();
    private String defaultBiome;

    /** A world of the dimension {@code dimensionId}, e.g. "minecraft:overworld". */
    public class_638(String dimensionId) {
        this.dimension = new class_5321<>(class_2960.of(dimensionId));
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /** The biome at {@code pos}: the last area that holds it, else the default; none if no biome was set. */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        String biome = defaultBiome;
        for (BiomeArea area : biomeAreas) {
            if (pos.method_10263() >= area.minX && pos.method_10263() <= area.maxX
                    && pos.method_10260() >= area.minZ && pos.method_10260() <= area.maxZ) {
                biome = area.biome;
            }
        }
        // With no biome set, the entry has no key, while Minecraft's worlds always give a biome.
        return new class_6880<>(Optional.ofNullable(biome).map(id -> new class_5321<>(class_2960.of(id))));
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public long method_8532() {
        return timeOfDay;
    }

    /** True when no block stands at the same x/z at or above {@code pos}. */
    public boolean method_8311(class_2338 pos) {
        for (class_2338 block : blocks.keySet()) {
            // Any block counts here, glass too, while Minecraft tests sky light, which transparent
            // blocks let through.
            if (block.method_10263() == pos.method_10263() && block.method_10260() == pos.method_10260()
                    && block.method_10264() >= pos.method_10264()) {
                return false;
            }
        }
        return true;
    }

    // ---- Driver ------------------------------------------------------------

    public void setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos, new class_2680(block));
    }

    /** Removes the block at {@code pos}; returns whether there was one. */
    public boolean removeBlock(class_2338 pos) {
        return blocks.remove(pos) != null;
    }

    /** Sets the biome everywhere no area covers. */
    public void setBiome(String biomeId) {
        defaultBiome = biomeId;
    }

    /** Sets the biome of an x/z rectangle (inclusive); later areas win. */
    public void setBiome(int minX, int minZ, int maxX, int maxZ, String biomeId) {
        biomeAreas.add(new BiomeArea(minX, minZ, maxX, maxZ, biomeId));
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    private record BiomeArea(int minX, int minZ, int maxX, int maxZ, String biome) {
    }
}
