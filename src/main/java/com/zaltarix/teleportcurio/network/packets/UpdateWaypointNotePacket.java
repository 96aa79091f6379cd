/*
 * Moves a waypoint's note text from a client to the server, which stores it through
 * TeleportService.updateWaypointNote for the sending player. The UUID is written first and the
 * note second, and decode reads them in that order, using the same 120 argument on the note both
 * ways.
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

public record UpdateWaypointNotePacket(UUID waypointId, String note) {
    public static void encode(UpdateWaypointNotePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.waypointId);
        buf.m_130072_(msg.note, 120);
    }

    public static UpdateWaypointNotePacket decode(FriendlyByteBuf buf) {
        return new UpdateWaypointNotePacket(buf.m_130259_(), buf.m_130136_(120));
    }

    public static void handle(UpdateWaypointNotePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sender there is no player to check or update, so the note is ignored.
            if (player == null) {
                return;
            }
            // A player without the head talisman gets a red require_head component, and the note
            // is left unchanged.
            if (!CurioHelper.hasHeadTalisman(player)) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.require_head").m_130940_(ChatFormatting.RED), true);
                return;
            }
            // Trimming happens on the server after decoding, so a note of "  home  " is stored as
            // "home", and a note of only spaces becomes an empty string.
            TeleportService.updateWaypointNote(player, msg.waypointId(), msg.note().trim());
        });
        context.setPacketHandled(true);
    }
}
