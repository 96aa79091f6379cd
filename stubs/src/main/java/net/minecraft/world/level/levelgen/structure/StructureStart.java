// Stand-in for Minecraft 1.20.1: a structure start in a chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;

    public StructureStart(Structure structure, ChunkPos chunkPos) {
        this.structure = structure;
        this.chunkPos = chunkPos;
    }

    public Structure getStructure() {
        return structure;
    }

    public boolean m_73603_() {
        // Valid whenever a structure is set here; Minecraft requires the start to have pieces.
        return structure != null;
    }

    public ChunkPos m_163625_() {
        return chunkPos;
    }
}
