/*
 * Pairs a structure id with a dimension id for a FriendlyByteBuf; read must take the fields in
 * write's order, with the same arguments, 160 then 120.
 */
package com.zaltarix.teleportcurio.data;

import net.minecraft.network.FriendlyByteBuf;

public record StructureEntry(String structureId, String dimensionId) {
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130072_(this.structureId, 160);
        buffer.m_130072_(this.dimensionId, 120);
    }

    public static StructureEntry read(FriendlyByteBuf buffer) {
        return new StructureEntry(buffer.m_130136_(160), buffer.m_130136_(120));
    }
}
