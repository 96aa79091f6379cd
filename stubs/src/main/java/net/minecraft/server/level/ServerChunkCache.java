// Stand-in for Minecraft 1.20.1: the chunk source of a server level.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Holds only the generator and structure state; it caches no chunks.
 */
public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ChunkGenerator generator, ChunkGeneratorStructureState generatorState) {
        this.generator = generator;
        this.generatorState = generatorState;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }

    public ChunkGeneratorStructureState m_255415_() {
        return generatorState;
    }
}
