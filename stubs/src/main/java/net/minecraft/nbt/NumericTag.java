// Stand-in for Minecraft 1.20.1: a numeric NBT tag.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number number();
}
