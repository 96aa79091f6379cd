// Stand-in for Minecraft 1.20.1: a 16x16x16 section position.
package net.minecraft.core;

import net.minecraft.world.level.chunk.ChunkAccess;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static int m_123171_(int block) {
        return block >> 4;
    }

    public static int m_175554_(int section, int offset) {
        return (section << 4) + offset;
    }

    public static SectionPos m_175562_(ChunkAccess chunk) {
        return new SectionPos(chunk.getPos().f_45578_, m_123171_(chunk.getMinBuildHeight()), chunk.getPos().f_45579_);
    }
}
