package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.logic.CurioHelper;
import com.zaltarix.teleportcurio.logic.TeleportService;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server request, sent on the open-screen key, for the data of the waypoint screen. It
 * carries no fields.
 */
public record RequestOpenWaypointScreenPacket() {
    public static void encode(RequestOpenWaypointScreenPacket packet, FriendlyByteBuf buffer) {
    }

    public static RequestOpenWaypointScreenPacket decode(FriendlyByteBuf buffer) {
        return new RequestOpenWaypointScreenPacket();
    }

    /**
     * Only a sender wearing the head talisman gets the screen data; others see a red notice.
     */
    public static void handle(RequestOpenWaypointScreenPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            TeleportService.sendScreenData(player);
        });
        context.setPacketHandled(true);
    }
}
