/*
 * Round-trips each network packet through its own static encode and decode over a FriendlyByteBuf.
 * The decoded packet must equal the original and no bytes may be left over. The packets() stream
 * feeds the parameterized test with one Case per packet type, with strings filled to their full
 * length and numbers at extremes. A separate test checks that decode rejects a string one
 * character past the limit.
 */
package com.zaltarix.teleportcurio.network.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaltarix.teleportcurio.data.StructureEntry;
import com.zaltarix.teleportcurio.data.WaypointRecord;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class PacketCodecTest {
    private static final UUID A = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
    /**
     * B has a negative most-significant half (-1) and a small least-significant one, unlike A.
     */
    private static final UUID B = new UUID(-1L, 42L);
    // Strings exactly at the limit both ends use, so a narrower limit on either side fails.
    private static final String DIM = fill("wstest:dim_", 120);
    private static final String STRUCTURE = fill("wstest:structure_", 160);

    /**
     * Bundles one packet with its encoder and decoder, so packets of different classes share one
     * stream while each Case stays type-checked against its own class.
     */
    record Case<T>(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        @Override
        public String toString() {
            return packet.getClass().getSimpleName();
        }
    }

    private static <T> Case<T> of(T packet, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        return new Case<>(packet, encode, decode);
    }

    /**
     * Pads head with 'x' to exactly length characters. For example, "wstest:dim_" is 11 long, so
     * 109 x's make 120. A length below the head's would make repeat throw.
     */
    private static String fill(String head, int length) {
        return head + "x".repeat(length - head.length());
    }

    static Stream<Case<?>> packets() {
        // Edge values include an empty note, coordinates of ±29,999,000, a long near
        // Long.MIN_VALUE and true flags, alongside the two filled limits.
        return Stream.of(
                of(new RequestOpenWaypointScreenPacket(), RequestOpenWaypointScreenPacket::encode, RequestOpenWaypointScreenPacket::decode),
                of(new OpenWaypointScreenPacket(List.of("minecraft:overworld", DIM), List.of(DIM), DIM, 1.25, -64.5, 3e7,
                                List.of(new WaypointRecord(A, fill("note ", 120), DIM, 0.1, 70.0, -0.3), new WaypointRecord(B, "", "minecraft:the_end", 5, 6, 7)),
                                List.of("Steve", "Alex"), true, List.of(DIM), List.of(B, A),
                                List.of(new StructureEntry(STRUCTURE, DIM), new StructureEntry("minecraft:fortress", "minecraft:the_nether"))),
                        OpenWaypointScreenPacket::encode, OpenWaypointScreenPacket::decode),
                of(new SaveWaypointPacket(fill("home ", 120), DIM, -1.5, 65.0, 1e-3), SaveWaypointPacket::encode, SaveWaypointPacket::decode),
                of(new DeleteWaypointPacket(A), DeleteWaypointPacket::encode, DeleteWaypointPacket::decode),
                of(new TeleportToWaypointPacket(B), TeleportToWaypointPacket::encode, TeleportToWaypointPacket::decode),
                of(new RequestPlayerTeleportPacket(fill("Alex", 120)), RequestPlayerTeleportPacket::encode, RequestPlayerTeleportPacket::decode),
                of(new UpdateWaypointNotePacket(A, fill("  note ", 120)), UpdateWaypointNotePacket::encode, UpdateWaypointNotePacket::decode),
                of(new UpdateAutoAcceptRequestsPacket(true), UpdateAutoAcceptRequestsPacket::encode, UpdateAutoAcceptRequestsPacket::decode),
                of(new UpdatePinnedStatePacket(List.of("minecraft:overworld", DIM), List.of(A, B)), UpdatePinnedStatePacket::encode, UpdatePinnedStatePacket::decode),
                of(new RequestLocateStructurePacket(STRUCTURE, DIM, Long.MIN_VALUE + 7), RequestLocateStructurePacket::encode, RequestLocateStructurePacket::decode),
                of(new StructureLocateResultPacket(-9L, STRUCTURE, DIM, true, -29_999_000, 123, fill("message.", 160), true),
                        StructureLocateResultPacket::encode, StructureLocateResultPacket::decode),
                of(new TeleportToLocatedStructurePacket(STRUCTURE, DIM, 29_999_000, -5), TeleportToLocatedStructurePacket::encode, TeleportToLocatedStructurePacket::decode),
                of(new RandomStructureTravelPacket(DIM), RandomStructureTravelPacket::encode, RandomStructureTravelPacket::decode),
                of(new ScreenNoticePacket(fill("message.", 160)), ScreenNoticePacket::encode, ScreenNoticePacket::decode)
        );
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("packets")
    <T> void decodeReadsBackEveryFieldEncodeWrote(Case<T> c) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        c.encode().accept(c.packet(), buf);
        // Equality relies on each packet comparing by field values. The readable-bytes check then
        // catches a decoder that stops short of what encode wrote.
        assertEquals(c.packet(), c.decode().apply(buf));
        assertEquals(0, buf.readableBytes(), "bytes left unread");
    }

    @Test
    void stringPastItsLimitFailsToRead() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Writes a 121-character dimension, one past the 120 that DIM fills, with 200 as the
        // second argument. RandomStructureTravelPacket.decode must then throw rather than accept
        // it.
        buf.m_130072_(fill("wstest:", 121), 200);
        assertThrows(RuntimeException.class, () -> RandomStructureTravelPacket.decode(buf));
    }
}
