// Stand-in for Minecraft 1.20.1: structure starts of a level.
package net.minecraft.world.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureCheckResult m_220473_(ChunkPos chunkPos, Structure structure, boolean skipKnownStructures) {
        return StructureCheckResult.START_NOT_PRESENT;
    }

    public StructureStart m_220512_(SectionPos sectionPos, Structure structure, ChunkAccess chunk) {
        return null;
    }
}
