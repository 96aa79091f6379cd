/*
 * Asks the server to store a waypoint with a note at a dimension and x, y, z. encode and decode
 * carry the note, the dimension and the three doubles in the same order. The handler requires a
 * sender and the head talisman, trims the note and rejects dimensions that
 * TeleportService.isKnownDimension refuses. It then hands storage to saveWaypoint, and only a true
 * result leads to the green saved message.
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

public record SaveWaypointPacket(String note, String dimensionId, double x, double y, double z) {
    public static void encode(SaveWaypointPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.note, 120);
        buffer.m_130072_(packet.dimensionId, 120);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static SaveWaypointPacket decode(FriendlyByteBuf buffer) {
        return new SaveWaypointPacket(buffer.m_130136_(120), buffer.m_130136_(120), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(SaveWaypointPacket packet, Supplier<NetworkEvent.Context> supplier) {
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
            // Trimming comes first, so a note made only of spaces becomes empty and is later shown
            // as untitled; the trimmed text is also what gets saved.
            String note = packet.note().trim();
            // For an unknown dimension the player gets the red dimension_missing component, the
            // screen data is sent again through sendScreenData, and nothing is saved.
            if (!TeleportService.isKnownDimension(player, packet.dimensionId())) {
                player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.dimension_missing").m_130940_(ChatFormatting.RED), true);
                TeleportService.sendScreenData(player);
                return;
            }
            // A false result ends the work with no message from this handler.
            if (!TeleportService.saveWaypoint(player, note, packet.dimensionId(), packet.x(), packet.y(), packet.z())) {
                return;
            }
            // Example: the note "  Home " is saved as "Home" and shown literally, while "   "
            // becomes "" and shows the untitled key instead.
            Component savedName = note.isEmpty() ? Component.m_237115_("screen.mitsuha_tools_teleport.untitled") : Component.m_237113_(note);
            player.m_5661_(Component.m_237110_(
                    "message.mitsuha_tools_teleport.saved",
                    savedName
            ).m_130940_(ChatFormatting.GREEN), true);
        });
        context.setPacketHandled(true);
    }
}
