/*
 * Sends a waypoint id to the server, where the handler deletes that waypoint for the sending
 * player. decode reads the id back in the same form that encode wrote it. The handler queues its
 * work, ignores packets that have no sender, and deletes only when CurioHelper.hasHeadTalisman
 * accepts the player.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.logic.CurioHelper;
import com.zaltarix.teleportcurio.logic.TeleportService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DeleteWaypointPacket(UUID waypointId) {
    public static void encode(DeleteWaypointPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.waypointId());
    }

    public static DeleteWaypointPacket decode(FriendlyByteBuf buffer) {
        return new DeleteWaypointPacket(buffer.m_130259_());
    }

    public static void handle(DeleteWaypointPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork defers the body to the main thread, so TeleportService runs there rather
        // than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender is null when the packet arrives on the client, so the body does nothing
            // there.
            if (player == null) {
                return;
            }
            // Without the talisman the player receives the red require_head component, and no
            // deletion happens.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            TeleportService.deleteWaypoint(player, packet.waypointId());
        });
        // The packet is marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
