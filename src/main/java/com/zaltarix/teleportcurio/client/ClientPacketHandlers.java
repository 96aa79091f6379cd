/*
 * Client-side handlers for three server packets: one opens a TeleportScreen built from the packet,
 * and the other two pass a structure locate result or a translated notice key to that screen. The
 * two forwarding handlers act only while the client's current screen is a TeleportScreen. If it is
 * not, for example because it was closed before the reply arrived, the packet is dropped without
 * effect.
 */
package com.zaltarix.teleportcurio.client;

import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.ScreenNoticePacket;
import com.zaltarix.teleportcurio.network.packets.StructureLocateResultPacket;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    public static void openWaypointScreen(OpenWaypointScreenPacket packet) {
        Minecraft.m_91087_().m_91152_(new TeleportScreen(packet));
    }

    public static void handleStructureLocateResult(StructureLocateResultPacket packet) {
        if (Minecraft.m_91087_().f_91080_ instanceof TeleportScreen screen) {
            screen.handleStructureLocateResult(packet);
        }
    }

    public static void handleScreenNotice(ScreenNoticePacket packet) {
        if (Minecraft.m_91087_().f_91080_ instanceof TeleportScreen screen) {
            screen.showTranslatedNotice(packet.translationKey());
        }
    }
}
