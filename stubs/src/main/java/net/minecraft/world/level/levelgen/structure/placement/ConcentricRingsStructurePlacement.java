// Stand-in for Minecraft 1.20.1: starts on rings around the origin.
package net.minecraft.world.level.levelgen.structure.placement;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;

    /**
     * Takes only the ring values and the salt, while Minecraft's constructor also takes an offset,
     * a frequency and preferred biomes.
     */
    public ConcentricRingsStructurePlacement(int distance, int spread, int count, int salt) {
        super(salt);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    public int distance() {
        return distance;
    }

    public int spread() {
        return spread;
    }

    public int count() {
        return count;
    }
}
