/*
 * Carries the outcome of one structure lookup to the client: the request id, the structure and
 * dimension ids, a found flag, x and z, a notice key and a clearLocated flag. decode reads the
 * eight fields in the order encode writes them. On the client's main thread the record goes to
 * ClientPacketHandlers.handleStructureLocateResult.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record StructureLocateResultPacket(
        long requestId,
        String structureId,
        String dimensionId,
        boolean found,
        int x,
        int z,
        String noticeKey,
        boolean clearLocated
) {
    /**
     * Short form for a plain result: noticeKey is empty and clearLocated is !found. A miss such as
     * found=false gives clearLocated=true, and a hit gives false.
     */
    public StructureLocateResultPacket(long requestId, String structureId, String dimensionId, boolean found, int x, int z) {
        this(requestId, structureId, dimensionId, found, x, z, "", !found);
    }

    public static void encode(StructureLocateResultPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.requestId);
        buffer.m_130072_(packet.structureId, 160);
        buffer.m_130072_(packet.dimensionId, 120);
        buffer.writeBoolean(packet.found);
        // Only x and z travel, as ints, so the result names a column and carries no height.
        buffer.writeInt(packet.x);
        buffer.writeInt(packet.z);
        // noticeKey is always written, even when the short constructor leaves it empty, because
        // decode always reads a string at this position.
        buffer.m_130072_(packet.noticeKey, 160);
        buffer.writeBoolean(packet.clearLocated);
    }

    public static StructureLocateResultPacket decode(FriendlyByteBuf buffer) {
        return new StructureLocateResultPacket(
                buffer.readLong(),
                buffer.m_130136_(160),
                buffer.m_130136_(120),
                buffer.readBoolean(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.m_130136_(160),
                buffer.readBoolean()
        );
    }

    public static void handle(StructureLocateResultPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier limits the call to the client distribution, so ClientPacketHandlers
        // stays unloaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleStructureLocateResult(packet)));
        context.setPacketHandled(true);
    }
}
