// Stand-in for Minecraft 1.20.1: the NBT tag base.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;
}
