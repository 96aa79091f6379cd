// Stand-in for Minecraft 1.20.1: the packet buffer over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Wraps the Netty buffer instead of extending ByteBuf as Minecraft's FriendlyByteBuf does, so only
 * the methods below exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt over 5 bytes");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, 32767);
    }

    public FriendlyByteBuf m_130072_(String s, int max) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // An over-long string throws IllegalArgumentException here, where Minecraft throws Netty's
        // EncoderException.
        if (s.length() > max || bytes.length > max * 3) {
            throw new IllegalArgumentException("string of " + s.length() + " characters over " + max);
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int max) {
        int length = readVarInt();
        // A bad length throws IllegalStateException here, where Minecraft throws Netty's
        // DecoderException.
        if (length < 0 || length > max * 3) {
            throw new IllegalStateException("string of " + length + " bytes over " + max * 3);
        }
        if (length > source.readableBytes()) {
            throw new IllegalStateException("string of " + length + " bytes past the end");
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) {
            throw new IllegalStateException("string of " + s.length() + " characters over " + max);
        }
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    public <T> void m_236828_(Collection<T> collection, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T value : collection) {
            writer.accept(this, value);
        }
    }

    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) {
            collection.add(reader.apply(this));
        }
        return collection;
    }

    public FriendlyByteBuf writeDouble(double v) {
        source.writeDouble(v);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeLong(long v) {
        source.writeLong(v);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeInt(int v) {
        source.writeInt(v);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        source.writeBoolean(v);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }
}
