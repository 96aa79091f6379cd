// Stand-in for Minecraft 1.20.1: the structure placements of a generator and where their starts are.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long seed;
    private final BiomeSource biomeSource;
    private final List<Holder<StructureSet>> structureSets;
    private final Map<StructurePlacement, List<ChunkPos>> rings = new HashMap<>();

    public ChunkGeneratorStructureState(long seed, BiomeSource biomeSource, List<Holder<StructureSet>> structureSets) {
        this.seed = seed;
        this.biomeSource = biomeSource;
        this.structureSets = structureSets;
    }

    public long seed() {
        return seed;
    }

    public List<Holder<StructureSet>> m_255252_() {
        return structureSets;
    }

    public List<StructurePlacement> m_255260_(Holder<Structure> structure) {
        List<StructurePlacement> placements = new ArrayList<>();
        for (Holder<StructureSet> set : structureSets) {
            if (set.m_203334_().f_210003_().stream().anyMatch(e -> e.f_210026_().m_203334_() == structure.m_203334_())) {
                placements.add(set.m_203334_().placement());
            }
        }
        return placements;
    }

    // Rings of `spread` chunks each, every ring farther out, turned by an angle from the seed.
    public List<ChunkPos> m_255182_(ConcentricRingsStructurePlacement placement) {
        // Ring chunks are never moved toward preferred biomes here, unlike Minecraft, which shifts
        // each ring position to a nearby matching biome.
        return rings.computeIfAbsent(placement, p -> {
            Random random = new Random(seed ^ placement.salt());
            List<ChunkPos> chunks = new ArrayList<>();
            double angle = 0;
            int distance = 0;
            for (int i = 0; i < placement.count(); i++) {
                if (i % placement.spread() == 0) {
                    angle = random.nextDouble() * Math.PI * 2;
                    distance = placement.distance() * (2 + 3 * (i / placement.spread())) + random.nextInt(placement.distance());
                }
                double a = angle + (i % placement.spread()) * Math.PI * 2 / placement.spread();
                chunks.add(new ChunkPos((int) Math.round(Math.cos(a) * distance), (int) Math.round(Math.sin(a) * distance)));
            }
            return List.copyOf(chunks);
        });
    }

    // The structure of the set that starts in this chunk: the chunk is a start chunk of the placement and the
    // first structure of the set that fits the biome at the chunk's centre.
    public Holder<Structure> startIn(StructureSet set, ChunkPos chunk) {
        StructurePlacement placement = set.placement();
        // Start chunks here skip the frequency and exclusion-zone checks that Minecraft also
        // applies to a placement.
        boolean startChunk = placement instanceof RandomSpreadStructurePlacement spread
                ? spread.m_227008_(seed, chunk.f_45578_, chunk.f_45579_).equals(chunk)
                : placement instanceof ConcentricRingsStructurePlacement ring && m_255182_(ring).contains(chunk);
        if (!startChunk) {
            return null;
        }
        Holder<Biome> biome = biomeSource.biomeAt((chunk.f_45578_ << 4) + 8, (chunk.f_45579_ << 4) + 8);
        // Takes the first entry whose biomes match; Minecraft picks among a set's structures at
        // random by weight.
        for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
            if (entry.f_210026_().m_203334_().m_226559_().m_203614_().anyMatch(b -> b == biome)) {
                return entry.f_210026_();
            }
        }
        return null;
    }

    public boolean hasStart(ChunkPos chunk, Structure structure) {
        for (Holder<StructureSet> set : structureSets) {
            Holder<Structure> start = startIn(set.m_203334_(), chunk);
            if (start != null && start.m_203334_() == structure) {
                return true;
            }
        }
        return false;
    }
}
