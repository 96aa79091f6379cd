/*
 * Client request to locate a structure in a dimension, tagged with a requestId that the sender
 * chooses. Nothing is sent back from here: after the sender and talisman checks, the three values
 * go to TeleportService.locateStructure. StructureLocateResultPacket carries a requestId field of
 * the same type, which lets a result be matched to its request.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.logic.CurioHelper;
import com.zaltarix.teleportcurio.logic.TeleportService;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record RequestLocateStructurePacket(String structureId, String dimensionId, long requestId) {
    public static void encode(RequestLocateStructurePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.structureId, 160);
        buffer.m_130072_(packet.dimensionId, 120);
        // The long follows the two strings. decode reads structure (160), dimension (120) and then
        // the long, mirroring this order exactly.
        buffer.writeLong(packet.requestId);
    }

    public static RequestLocateStructurePacket decode(FriendlyByteBuf buffer) {
        return new RequestLocateStructurePacket(buffer.m_130136_(160), buffer.m_130136_(120), buffer.readLong());
    }

    public static void handle(RequestLocateStructurePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Queued onto the main thread. A null sender means the packet arrived on the client, and
        // the work is skipped.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // Note the argument order: dimension comes before structure, the reverse of the
            // record's component order, so swapping them by mistake would still compile.
            TeleportService.locateStructure(player, packet.dimensionId(), packet.structureId(), packet.requestId());
        });
        context.setPacketHandled(true);
    }
}
