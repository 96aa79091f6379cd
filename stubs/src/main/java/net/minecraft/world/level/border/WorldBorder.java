// Stand-in for Minecraft 1.20.1: the world border.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7D;

    public void setSize(double size) {
        this.size = size;
    }

    public boolean m_61937_(BlockPos pos) {
        // The centre is always 0,0 here; Minecraft's border centre can move.
        double half = size / 2;
        return pos.m_123341_() + 1 > -half && pos.m_123341_() < half && pos.m_123343_() + 1 > -half && pos.m_123343_() < half;
    }
}
