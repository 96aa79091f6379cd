/*
 * Waypoint with a UUID, a note, a dimension id and double x, y and z. It can be written to a
 * CompoundTag for saving and to a FriendlyByteBuf for the network. The buffer form depends only on
 * field order, so read and write must change together; the tag form is keyed by name.
 */
package com.zaltarix.teleportcurio.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record WaypointRecord(UUID id, String note, String dimensionId, double x, double y, double z) {
    public static WaypointRecord fromTag(CompoundTag tag) {
        return new WaypointRecord(
                tag.m_128342_("id"),
                tag.m_128461_("note"),
                tag.m_128461_("dimension"),
                tag.m_128459_("x"),
                tag.m_128459_("y"),
                tag.m_128459_("z")
        );
    }

    /**
     * Reads in exactly the order write emits: id, note, dimension, then x, y and z as doubles.
     * Reordering either side shifts every later field.
     */
    public static WaypointRecord read(FriendlyByteBuf buffer) {
        return new WaypointRecord(
                buffer.m_130259_(),
                buffer.m_130136_(120),
                buffer.m_130136_(120),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130077_(this.id);
        buffer.m_130072_(this.note, 120);
        buffer.m_130072_(this.dimensionId, 120);
        buffer.writeDouble(this.x);
        buffer.writeDouble(this.y);
        buffer.writeDouble(this.z);
    }

    /**
     * Keys must match fromTag. WaypointStore's legacy migration also rebuilds waypoints through
     * fromTag, so renaming a key affects old saves as well as current ones.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", this.id);
        tag.m_128359_("note", this.note);
        tag.m_128359_("dimension", this.dimensionId);
        tag.m_128347_("x", this.x);
        tag.m_128347_("y", this.y);
        tag.m_128347_("z", this.z);
        return tag;
    }
}
