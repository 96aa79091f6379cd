// Stand-in for Minecraft 1.20.1: a chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ChunkAccess {
    private final ChunkPos pos;
    private final int minBuildHeight;

    public ChunkAccess(ChunkPos pos, int minBuildHeight) {
        this.pos = pos;
        this.minBuildHeight = minBuildHeight;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /**
     * Fixed when the chunk is built here, while Minecraft asks the level height accessor.
     */
    public int getMinBuildHeight() {
        return minBuildHeight;
    }
}
