// Stand-in for Minecraft 1.20.1: a level on the server; its terrain is solid where the given test says so.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage;
    private final Predicate<BlockPos> solid;
    private final Set<ChunkPos> loaded = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType, long seed,
                       ServerChunkCache chunkSource, DimensionDataStorage dataStorage, Predicate<BlockPos> solid) {
        super(dimension, dimensionType);
        this.server = server;
        this.seed = seed;
        this.chunkSource = chunkSource;
        this.dataStorage = dataStorage;
        this.solid = solid;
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

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Blocks come from the test alone, stone where it holds inside the height range and air
        // elsewhere, unlike Minecraft, which reads chunk data.
        boolean inside = pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_();
        return inside && solid.test(pos) ? BlockState.STONE : BlockState.AIR;
    }

    @Override
    public ChunkAccess m_46819_(int chunkX, int chunkZ, ChunkStatus status) {
        loaded.add(new ChunkPos(chunkX, chunkZ));
        return super.m_46819_(chunkX, chunkZ, status);
    }

    /**
     * Reports any chunk ever requested through m_46819_; chunks are never unloaded here.
     */
    public boolean isLoaded(ChunkPos chunk) {
        return loaded.contains(chunk);
    }
}
