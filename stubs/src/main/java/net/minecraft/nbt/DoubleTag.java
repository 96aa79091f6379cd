// Stand-in for Minecraft 1.20.1: an NBT double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements NumericTag {
    public byte getId() {
        return 6;
    }

    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    public Number number() {
        return value;
    }
}
