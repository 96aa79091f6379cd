// Stand-in for Minecraft 1.20.1: structure starts of a level; a chunk must be loaded before its starts are known.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    public StructureCheckResult m_220473_(ChunkPos chunkPos, Structure structure, boolean skipKnownStructures) {
        // skipKnownStructures is ignored here; Minecraft passes it on to its structure check.
        if (!level.isLoaded(chunkPos)) {
            return StructureCheckResult.CHUNK_LOAD_NEEDED;
        }
        return level.m_7726_().m_255415_().hasStart(chunkPos, structure)
                ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
    }

    public StructureStart m_220512_(SectionPos sectionPos, Structure structure, ChunkAccess chunk) {
        return level.m_7726_().m_255415_().hasStart(chunk.getPos(), structure) ? new StructureStart(structure, chunk.getPos()) : null;
    }
}
