// Stand-in for Minecraft 1.20.1: the properties of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_, int minY, int height) {
}
