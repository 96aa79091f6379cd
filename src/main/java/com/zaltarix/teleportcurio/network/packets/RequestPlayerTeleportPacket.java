/*
 * Sends a target player's name to the server so that TeleportService.requestTeleportToPlayer runs
 * on behalf of the sender. The name is the only payload, written and read with the same 120
 * argument. The handler runs on the main thread, drops packets with no sender and turns away
 * players who fail the head talisman check.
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

public record RequestPlayerTeleportPacket(String targetName) {
    public static void encode(RequestPlayerTeleportPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.targetName, 120);
    }

    public static RequestPlayerTeleportPacket decode(FriendlyByteBuf buffer) {
        return new RequestPlayerTeleportPacket(buffer.m_130136_(120));
    }

    public static void handle(RequestPlayerTeleportPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Deferred to the main thread. On the client getSender is null, and the body returns at
        // once.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // Only the raw name is passed on; resolving it to a player, including a name that
            // matches nobody, happens inside TeleportService.
            TeleportService.requestTeleportToPlayer(player, packet.targetName());
        });
        context.setPacketHandled(true);
    }
}
