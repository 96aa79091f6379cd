// Stand-in for Minecraft 1.20.1: a level's terrain and structure generator.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

public class ChunkGenerator {
    private final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    // The nearest start of any of the structures within the radius; random-spread sets are searched region by
    // region outward from the origin until no farther region can hold a nearer start.
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos origin,
                                                       int radiusChunks, boolean skipKnownStructures) {
        // skipKnownStructures is never read here; Minecraft uses it to pass over starts already
        // referenced. Ring starts are also kept within the radius here, while Minecraft's ring
        // search takes the nearest ring start at any distance.
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        List<Structure> wanted = structures.m_203614_().map(Holder::m_203334_).toList();
        int ox = origin.m_123341_() >> 4;
        int oz = origin.m_123343_() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        for (Holder<StructureSet> setHolder : state.m_255252_()) {
            StructureSet set = setHolder.m_203334_();
            if (set.f_210003_().stream().noneMatch(e -> wanted.contains(e.f_210026_().m_203334_()))) {
                continue;
            }
            if (set.placement() instanceof ConcentricRingsStructurePlacement ring) {
                for (ChunkPos chunk : state.m_255182_(ring)) {
                    best = nearer(best, startNear(state, set, chunk, wanted, ox, oz, radiusChunks), origin);
                }
            } else if (set.placement() instanceof RandomSpreadStructurePlacement spread) {
                int spacing = spread.m_205003_();
                int rx = Math.floorDiv(ox, spacing);
                int rz = Math.floorDiv(oz, spacing);
                for (int r = 0; r <= radiusChunks / spacing + 1; r++) {
                    if (best != null && (r - 1) * spacing * 16.0 > Math.sqrt(distSqr(best.getFirst(), origin))) {
                        break;
                    }
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dz = -r; dz <= r; dz++) {
                            if (Math.abs(dx) == r || Math.abs(dz) == r) {
                                ChunkPos chunk = spread.m_227008_(state.seed(), (rx + dx) * spacing, (rz + dz) * spacing);
                                best = nearer(best, startNear(state, set, chunk, wanted, ox, oz, radiusChunks), origin);
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    private static Pair<BlockPos, Holder<Structure>> nearer(Pair<BlockPos, Holder<Structure>> best,
                                                          Pair<BlockPos, Holder<Structure>> hit, BlockPos origin) {
        return hit != null && (best == null || distSqr(hit.getFirst(), origin) < distSqr(best.getFirst(), origin)) ? hit : best;
    }

    private static Pair<BlockPos, Holder<Structure>> startNear(ChunkGeneratorStructureState state, StructureSet set, ChunkPos chunk,
                                                             List<Structure> wanted, int ox, int oz, int radiusChunks) {
        long dx = chunk.f_45578_ - ox;
        long dz = chunk.f_45579_ - oz;
        if (dx * dx + dz * dz > (long) radiusChunks * radiusChunks) {
            return null;
        }
        Holder<Structure> start = state.startIn(set, chunk);
        return start == null || !wanted.contains(start.m_203334_()) ? null : Pair.of(set.placement().m_227039_(chunk), start);
    }

    private static double distSqr(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }
}
