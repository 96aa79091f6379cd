/*
 * Carries one boolean from a client to the server and stores it as the sender's auto-accept
 * setting for requests through TeleportService. The handler queues its work on the network context
 * and stores the flag only once the sender exists and wears the head talisman.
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

public record UpdateAutoAcceptRequestsPacket(boolean autoAccept) {
    public static void encode(UpdateAutoAcceptRequestsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.autoAccept);
    }

    public static UpdateAutoAcceptRequestsPacket decode(FriendlyByteBuf buf) {
        return new UpdateAutoAcceptRequestsPacket(buf.readBoolean());
    }

    public static void handle(UpdateAutoAcceptRequestsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means no server player is attached to this context, so nothing is
            // changed.
            if (player == null) {
                return;
            }
            // Without the head talisman the request is refused: a red require_head component goes
            // to the player and the stored flag stays as it was.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            TeleportService.setAutoAcceptRequests(player, msg.autoAccept());
        });
        // The packet is marked handled even when the queued checks reject the request.
        context.setPacketHandled(true);
    }
}
