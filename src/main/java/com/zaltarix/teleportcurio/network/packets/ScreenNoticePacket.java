/*
 * Carries one translation key from server to client as a length-limited string. On arrival it
 * hands the rebuilt record to the client handler on the game thread, and only when running on a
 * client.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client notice shown on the open waypoint screen, named by its translation key.
 */
public record ScreenNoticePacket(String translationKey) {
    public static void encode(ScreenNoticePacket packet, FriendlyByteBuf buffer) {
        // Both sides use the same 160-character limit: a longer key fails when written, and decode
        // rejects any string longer than that.
        buffer.m_130072_(packet.translationKey, 160);
    }

    public static ScreenNoticePacket decode(FriendlyByteBuf buffer) {
        return new ScreenNoticePacket(buffer.m_130136_(160));
    }

    public static void handle(ScreenNoticePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor runs the client handler only on a client, so a dedicated server never loads
        // that client class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleScreenNotice(packet)));
        context.setPacketHandled(true);
    }
}
