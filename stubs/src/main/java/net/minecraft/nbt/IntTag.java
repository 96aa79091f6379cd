// Stand-in for Minecraft 1.20.1: an NBT int tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements NumericTag {
    public byte getId() {
        return 3;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    public Number number() {
        return value;
    }
}
