// Stand-in for Minecraft 1.20.1: the structure placements of a generator.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final List<Holder<StructureSet>> structureSets;

    public ChunkGeneratorStructureState(List<Holder<StructureSet>> structureSets) {
        this.structureSets = structureSets;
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

    public List<ChunkPos> m_255182_(ConcentricRingsStructurePlacement placement) {
        return null;
    }
}
