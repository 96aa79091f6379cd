/*
 * Creates the one network channel the packets travel on and binds each packet record to its
 * encode, decode and handle methods. The channel is a static field, so it exists as soon as the
 * class loads. register() must still run before any packet can be sent or received. Each packet
 * takes the next integer id in call order, so the id a packet travels under depends only on its
 * position in register().
 */
package com.zaltarix.teleportcurio.network;

import com.zaltarix.teleportcurio.network.packets.DeleteWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RandomStructureTravelPacket;
import com.zaltarix.teleportcurio.network.packets.RequestLocateStructurePacket;
import com.zaltarix.teleportcurio.network.packets.RequestOpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RequestPlayerTeleportPacket;
import com.zaltarix.teleportcurio.network.packets.SaveWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.ScreenNoticePacket;
import com.zaltarix.teleportcurio.network.packets.StructureLocateResultPacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToLocatedStructurePacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.UpdateAutoAcceptRequestsPacket;
import com.zaltarix.teleportcurio.network.packets.UpdatePinnedStatePacket;
import com.zaltarix.teleportcurio.network.packets.UpdateWaypointNotePacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * The version supplier and both acceptance tests use this one string with equals, so two ends
     * connect only if both report exactly "5"; a peer reporting "4" is refused.
     */
    private static final String PROTOCOL_VERSION = "5";
    /**
     * The channel is named by namespace "wayfarers_star" and path "main", which must be identical
     * on both ends for messages to reach it.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("wayfarers_star", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Discriminator counter: it starts at 0 and rises by one per registerMessage call, so the
     * first packet gets id 0 and the fourteenth gets id 13.
     */
    private static int nextId;
    /**
     * Makes register() idempotent; without it a second call would register the same fourteen
     * classes again under ids 14 to 27.
     */
    private static boolean registered;

    private ModNetwork() {
    }

    /**
     * Both sides must run this same sequence, because matching ids come only from matching call
     * order.
     */
    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Order is part of the wire format: inserting a packet here shifts the id of every later
        // packet, and a peer with the old order would decode one packet's bytes as another's.
        CHANNEL.registerMessage(nextId++, RequestOpenWaypointScreenPacket.class, RequestOpenWaypointScreenPacket::encode,
                RequestOpenWaypointScreenPacket::decode, RequestOpenWaypointScreenPacket::handle);
        CHANNEL.registerMessage(nextId++, OpenWaypointScreenPacket.class, OpenWaypointScreenPacket::encode,
                OpenWaypointScreenPacket::decode, OpenWaypointScreenPacket::handle);
        CHANNEL.registerMessage(nextId++, SaveWaypointPacket.class, SaveWaypointPacket::encode,
                SaveWaypointPacket::decode, SaveWaypointPacket::handle);
        CHANNEL.registerMessage(nextId++, DeleteWaypointPacket.class, DeleteWaypointPacket::encode,
                DeleteWaypointPacket::decode, DeleteWaypointPacket::handle);
        CHANNEL.registerMessage(nextId++, TeleportToWaypointPacket.class, TeleportToWaypointPacket::encode,
                TeleportToWaypointPacket::decode, TeleportToWaypointPacket::handle);
        CHANNEL.registerMessage(nextId++, RequestPlayerTeleportPacket.class, RequestPlayerTeleportPacket::encode,
                RequestPlayerTeleportPacket::decode, RequestPlayerTeleportPacket::handle);
        CHANNEL.registerMessage(nextId++, UpdateWaypointNotePacket.class, UpdateWaypointNotePacket::encode,
                UpdateWaypointNotePacket::decode, UpdateWaypointNotePacket::handle);
        CHANNEL.registerMessage(nextId++, UpdateAutoAcceptRequestsPacket.class, UpdateAutoAcceptRequestsPacket::encode,
                UpdateAutoAcceptRequestsPacket::decode, UpdateAutoAcceptRequestsPacket::handle);
        CHANNEL.registerMessage(nextId++, UpdatePinnedStatePacket.class, UpdatePinnedStatePacket::encode,
                UpdatePinnedStatePacket::decode, UpdatePinnedStatePacket::handle);
        CHANNEL.registerMessage(nextId++, RequestLocateStructurePacket.class, RequestLocateStructurePacket::encode,
                RequestLocateStructurePacket::decode, RequestLocateStructurePacket::handle);
        CHANNEL.registerMessage(nextId++, StructureLocateResultPacket.class, StructureLocateResultPacket::encode,
                StructureLocateResultPacket::decode, StructureLocateResultPacket::handle);
        CHANNEL.registerMessage(nextId++, TeleportToLocatedStructurePacket.class,
                TeleportToLocatedStructurePacket::encode, TeleportToLocatedStructurePacket::decode,
                TeleportToLocatedStructurePacket::handle);
        CHANNEL.registerMessage(nextId++, RandomStructureTravelPacket.class, RandomStructureTravelPacket::encode,
                RandomStructureTravelPacket::decode, RandomStructureTravelPacket::handle);
        // Last registration, so ScreenNoticePacket gets id 13.
        CHANNEL.registerMessage(nextId++, ScreenNoticePacket.class, ScreenNoticePacket::encode,
                ScreenNoticePacket::decode, ScreenNoticePacket::handle);
    }
}
