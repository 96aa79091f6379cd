// Stand-in for Minecraft 1.20.1: a level (dimension) of the world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public int m_141937_() {
        return dimensionType.minY();
    }

    public int m_151558_() {
        return dimensionType.minY() + dimensionType.height();
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public BlockState m_8055_(BlockPos pos) {
        // Every position reads as air in this stub; Minecraft reads the block from the chunk.
        return BlockState.AIR;
    }

    public ChunkAccess m_46819_(int chunkX, int chunkZ, ChunkStatus status) {
        // Gives a new empty chunk on each call here; Minecraft loads or generates the chunk to
        // that status.
        return new ChunkAccess(new ChunkPos(chunkX, chunkZ), m_141937_());
    }
}
