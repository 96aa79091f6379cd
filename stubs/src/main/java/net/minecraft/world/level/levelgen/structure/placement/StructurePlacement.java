// Stand-in for Minecraft 1.20.1: how the starts of a structure set are placed.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() {
        return salt;
    }

    public BlockPos m_227039_(ChunkPos chunkPos) {
        return new BlockPos(chunkPos.f_45578_ << 4, 0, chunkPos.f_45579_ << 4);
    }
}
