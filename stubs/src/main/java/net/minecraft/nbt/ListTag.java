// Stand-in for Minecraft 1.20.1: an NBT list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public byte getId() {
        return 9;
    }

    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    public boolean add(Tag tag) {
        if (!items.isEmpty() && tag.getId() != elementType()) {
            throw new UnsupportedOperationException("Tag type " + tag.getId() + " in a list of " + elementType());
        }
        return items.add(tag);
    }

    public Tag get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        // An element that is not a string gives an empty string here, while Minecraft gives that
        // tag's text form.
        return i >= 0 && i < items.size() && items.get(i) instanceof StringTag s ? s.value() : "";
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (Tag tag : items) {
            tag.write(out);
        }
    }
}
