// Stand-in for Minecraft 1.20.1: chunk generation stages.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /**
     * Only the structure-starts stage exists in this stub.
     */
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
