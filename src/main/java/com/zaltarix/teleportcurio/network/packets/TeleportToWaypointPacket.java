/*
 * Carries a waypoint id to the server, where TeleportService.teleport is called with the sending
 * player and that id. The id is the only payload and is read back in the form encode wrote it. The
 * handler runs on the main thread, ignores packets with no sender and requires
 * CurioHelper.hasHeadTalisman to accept the player.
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

public record TeleportToWaypointPacket(UUID waypointId) {
    public static void encode(TeleportToWaypointPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.waypointId());
    }

    public static TeleportToWaypointPacket decode(FriendlyByteBuf buffer) {
        return new TeleportToWaypointPacket(buffer.m_130259_());
    }

    public static void handle(TeleportToWaypointPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Deferred to the main thread, so TeleportService changes player state there rather than
        // on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // On the client getSender returns null, and the work ends here.
            if (player == null) {
                return;
            }
            // Without the talisman the red require_head component is sent, and teleport is never
            // called.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            TeleportService.teleport(player, packet.waypointId());
        });
        // Marked handled immediately, before the queued teleport runs.
        context.setPacketHandled(true);
    }
}
