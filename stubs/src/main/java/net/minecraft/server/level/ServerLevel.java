// Stand-in for Minecraft 1.20.1: a level on the server.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed,
                       ServerChunkCache chunkSource, StructureManager structureManager, DimensionDataStorage dataStorage) {
        super(dimension, dimensionType);
        this.server = server;
        this.seed = seed;
        this.chunkSource = chunkSource;
        this.structureManager = structureManager;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public long m_7328_() {
        return seed;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public StructureManager m_215010_() {
        return structureManager;
    }
}
