// Stand-in for Minecraft 1.20.1: one potential start per spacing-by-spacing region of chunks.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Objects;
import java.util.Random;
import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int m_205003_() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        // Offsets are always uniform here; Minecraft also supports a triangular spread type.
        Random random = new Random(Objects.hash(seed, salt(), regionX, regionZ));
        int range = spacing - separation;
        return new ChunkPos(regionX * spacing + random.nextInt(range), regionZ * spacing + random.nextInt(range));
    }
}
