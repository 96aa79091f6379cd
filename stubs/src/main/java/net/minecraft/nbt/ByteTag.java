// Stand-in for Minecraft 1.20.1: an NBT byte tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements NumericTag {
    public byte getId() {
        return 1;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    public Number number() {
        return value;
    }
}
