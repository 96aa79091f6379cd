// Stand-in for Minecraft 1.20.1: reading and writing gzipped NBT files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Missing parent directories are created here, which Minecraft's writer does not do.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != 10) {
                throw new IOException("Not a compound at the root");
            }
            in.readUTF();
            return (CompoundTag) read(in, 10);
        }
    }

    private static Tag read(DataInput in, int type) throws IOException {
        return switch (type) {
            case 1 -> new ByteTag(in.readByte());
            case 3 -> new IntTag(in.readInt());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                int elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in, elementType));
                }
                yield list;
            }
            case 10 -> {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.m_128365_(key, read(in, t));
                }
                yield tag;
            }
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                yield new IntArrayTag(a);
            }
            // Only byte, int, double, string, list, compound and int array tags are read here.
            // Minecraft also reads short, long, float, byte array and long array tags, which throw
            // here.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
