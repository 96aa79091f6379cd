/*
 * Asks the server to run a random structure trip in the named dimension for the sending player.
 * The only payload is the dimension id string, written and read with the same 120 argument. The
 * handler checks for a sender and for the head talisman on the main thread, then passes the id to
 * TeleportService.randomStructureTravel.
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

public record RandomStructureTravelPacket(String dimensionId) {
    public static void encode(RandomStructureTravelPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.dimensionId, 120);
    }

    public static RandomStructureTravelPacket decode(FriendlyByteBuf buffer) {
        return new RandomStructureTravelPacket(buffer.m_130136_(120));
    }

    public static void handle(RandomStructureTravelPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued onto the main thread. A packet with no sender, as on the client,
        // returns before any check.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // A player without the talisman gets the red require_head component, and
            // randomStructureTravel is never called.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // The dimension id is passed unchecked; handling an unknown id is left to
            // TeleportService.
            TeleportService.randomStructureTravel(player, packet.dimensionId());
        });
        context.setPacketHandled(true);
    }
}
