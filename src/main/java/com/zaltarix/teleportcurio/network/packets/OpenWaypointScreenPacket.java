/*
 * Gives the client everything the waypoint screen needs: all dimensions and unlocked dimensions,
 * the current dimension and position, waypoints, online player names, the auto-accept flag, pinned
 * dimensions and waypoint ids, and structures. encode and decode walk the twelve components in the
 * same order, writing each list element by element and reading it back with a matching reader. The
 * two methods must therefore change together. On arrival the decoded record goes to
 * ClientPacketHandlers.openWaypointScreen on the client's main thread.
 */
package com.zaltarix.teleportcurio.network.packets;

import com.zaltarix.teleportcurio.client.ClientPacketHandlers;
import com.zaltarix.teleportcurio.data.StructureEntry;
import com.zaltarix.teleportcurio.data.WaypointRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenWaypointScreenPacket(
        List<String> dimensions,
        List<String> unlockedDimensions,
        String currentDimension,
        double currentX,
        double currentY,
        double currentZ,
        List<WaypointRecord> waypoints,
        List<String> onlinePlayers,
        boolean autoAcceptRequests,
        List<String> pinnedDimensions,
        List<UUID> pinnedWaypoints,
        List<StructureEntry> structures
) {
    public static void encode(OpenWaypointScreenPacket packet, FriendlyByteBuf buffer) {
        // Each list is written as its elements in order through the given writer; decode rebuilds
        // it as a new ArrayList using the reader at the same position.
        buffer.m_236828_(packet.dimensions, (buf, value) -> buf.m_130070_(value));
        buffer.m_236828_(packet.unlockedDimensions, (buf, value) -> buf.m_130070_(value));
        buffer.m_130072_(packet.currentDimension, 120);
        buffer.writeDouble(packet.currentX);
        buffer.writeDouble(packet.currentY);
        buffer.writeDouble(packet.currentZ);
        // Waypoints and structures serialize themselves through write, paired with
        // WaypointRecord::read and StructureEntry::read in decode.
        buffer.m_236828_(packet.waypoints, (buf, waypoint) -> waypoint.write(buf));
        buffer.m_236828_(packet.onlinePlayers, (buf, value) -> buf.m_130070_(value));
        // A single boolean sits between two lists; moving it on one side only would shift every
        // later field, and decode would misread them all.
        buffer.writeBoolean(packet.autoAcceptRequests);
        buffer.m_236828_(packet.pinnedDimensions, (buf, value) -> buf.m_130070_(value));
        buffer.m_236828_(packet.pinnedWaypoints, (buf, value) -> buf.m_130077_(value));
        buffer.m_236828_(packet.structures, (buf, structure) -> structure.write(buf));
    }

    /**
     * Fields are read into locals in the exact order encode wrote them, because the buffer holds
     * no field names, only positions.
     */
    public static OpenWaypointScreenPacket decode(FriendlyByteBuf buffer) {
        List<String> dimensions = buffer.m_236838_(ArrayList::new, buf -> buf.m_130136_(120));
        List<String> unlockedDimensions = buffer.m_236838_(ArrayList::new, buf -> buf.m_130136_(120));
        String currentDimension = buffer.m_130136_(120);
        double currentX = buffer.readDouble();
        double currentY = buffer.readDouble();
        double currentZ = buffer.readDouble();
        List<WaypointRecord> waypoints = buffer.m_236838_(ArrayList::new, WaypointRecord::read);
        List<String> onlinePlayers = buffer.m_236838_(ArrayList::new, buf -> buf.m_130136_(120));
        boolean autoAcceptRequests = buffer.readBoolean();
        List<String> pinnedDimensions = buffer.m_236838_(ArrayList::new, buf -> buf.m_130136_(120));
        List<UUID> pinnedWaypoints = buffer.m_236838_(ArrayList::new, buf -> buf.m_130259_());
        List<StructureEntry> structures = buffer.m_236838_(ArrayList::new, StructureEntry::read);
        return new OpenWaypointScreenPacket(dimensions, unlockedDimensions, currentDimension, currentX, currentY, currentZ,
                waypoints, onlinePlayers, autoAcceptRequests, pinnedDimensions, pinnedWaypoints, structures);
    }

    public static void handle(OpenWaypointScreenPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // unsafeRunWhenOn with the nested supplier runs only on the client distribution, so
        // ClientPacketHandlers is never loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.openWaypointScreen(packet)));
        context.setPacketHandled(true);
    }
}
