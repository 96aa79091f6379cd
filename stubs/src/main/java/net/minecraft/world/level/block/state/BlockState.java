// Stand-in for Minecraft 1.20.1: a block state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public static final BlockState AIR = new BlockState(false);
    public static final BlockState STONE = new BlockState(true);
    private final boolean solid;

    public BlockState(boolean solid) {
        this.solid = solid;
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public FluidState m_60819_() {
        // Always empty here; Minecraft gives the block's fluid, such as water.
        return FluidState.EMPTY;
    }
}
