/*
 * Sends a client's full pinned lists (dimension strings and waypoint UUIDs) to the server, which
 * hands both lists to TeleportService.setPinnedState for the sending player. Encoding writes the
 * dimensions list before the waypoints list, and decoding reads them back in that same order into
 * new ArrayLists. Swapping the order on either side would misread the buffer. The handler applies
 * the lists only when a sender exists and wears the head talisman.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.logic.CurioHelper;
import com.zaltarix.teleportcurio.logic.TeleportService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record UpdatePinnedStatePacket(List<String> pinnedDimensions, List<UUID> pinnedWaypoints) {
    public static void encode(UpdatePinnedStatePacket msg, FriendlyByteBuf buf) {
        buf.m_236828_(msg.pinnedDimensions, FriendlyByteBuf::m_130070_);
        buf.m_236828_(msg.pinnedWaypoints, FriendlyByteBuf::m_130077_);
    }

    public static UpdatePinnedStatePacket decode(FriendlyByteBuf buf) {
        // Each dimension entry is read with the argument 120, while the waypoint UUIDs below are
        // read with no such argument.
        List<String> pinnedDimensions = buf.m_236838_(ArrayList::new, buf2 -> buf2.m_130136_(120));
        List<UUID> pinnedWaypoints = buf.m_236838_(ArrayList::new, FriendlyByteBuf::m_130259_);
        return new UpdatePinnedStatePacket(pinnedDimensions, pinnedWaypoints);
    }

    public static void handle(UpdatePinnedStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Without the talisman the whole update is dropped and neither list is applied. The
            // player gets a red require_head component instead.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // Both lists are passed together in one call, exactly as decoded.
            TeleportService.setPinnedState(player, msg.pinnedDimensions(), msg.pinnedWaypoints());
        });
        context.setPacketHandled(true);
    }
}
