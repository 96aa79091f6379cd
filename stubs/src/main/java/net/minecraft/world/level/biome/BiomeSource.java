// Stand-in for Minecraft 1.20.1: where a generator places biomes (a plain function of x and z).
package net.minecraft.world.level.biome;

import java.util.Set;
import java.util.function.BiFunction;
import net.minecraft.core.Holder;

public class BiomeSource {
    private final Set<Holder<Biome>> possibleBiomes;
    private final BiFunction<Integer, Integer, Holder<Biome>> biomeAt;

    public BiomeSource(Set<Holder<Biome>> possibleBiomes, BiFunction<Integer, Integer, Holder<Biome>> biomeAt) {
        this.possibleBiomes = possibleBiomes;
        this.biomeAt = biomeAt;
    }

    public Set<Holder<Biome>> m_207840_() {
        return possibleBiomes;
    }

    public Holder<Biome> biomeAt(int blockX, int blockZ) {
        return biomeAt.apply(blockX, blockZ);
    }
}
