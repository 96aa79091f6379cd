/*
 * Asks the server to teleport the sender to a structure position the client already holds: the
 * structure id, the dimension id and integer x and z, with no y. encode and decode keep the order
 * string (160), string (120), int, int. The handler runs on the main thread, drops packets that
 * have no sender, requires the head talisman, then passes the values to
 * TeleportService.teleportToLocatedStructure.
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

public record TeleportToLocatedStructurePacket(String structureId, String dimensionId, int x, int z) {
    public static void encode(TeleportToLocatedStructurePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.structureId, 160);
        buffer.m_130072_(packet.dimensionId, 120);
        buffer.writeInt(packet.x);
        buffer.writeInt(packet.z);
    }

    /**
     * Argument evaluation runs left to right, so the constructor's order is also the read order,
     * and it matches encode.
     */
    public static TeleportToLocatedStructurePacket decode(FriendlyByteBuf buffer) {
        return new TeleportToLocatedStructurePacket(
                buffer.m_130136_(160),
                buffer.m_130136_(120),
                buffer.readInt(),
                buffer.readInt()
        );
    }

    public static void handle(TeleportToLocatedStructurePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Queued so the teleport happens on the main thread. A null sender, as on the client,
        // stops the work.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Failing the talisman check sends the red require_head component and skips the
            // teleport.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // The arguments go dimension, structure, x, z, which differs from the record's
            // structure-first order; both are strings, so a swap would still compile.
            TeleportService.teleportToLocatedStructure(player, packet.dimensionId(), packet.structureId(), packet.x(), packet.z());
        });
        context.setPacketHandled(true);
    }
}
