// Stand-in for Minecraft 1.20.1: an NBT int array tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() {
        return 11;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) {
            out.writeInt(v);
        }
    }
}
