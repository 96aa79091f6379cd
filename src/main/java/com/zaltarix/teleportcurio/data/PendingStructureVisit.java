/*
 * Holds a structure id, a dimension id and integer x and z. It is stored in a CompoundTag under
 * the same four keys KnownStructurePosition uses, so the two tag layouts are identical.
 * WaypointStore keeps at most one per player and drops a loaded one whose ids are blank.
 */
package com.zaltarix.teleportcurio.data;

import net.minecraft.nbt.CompoundTag;

public record PendingStructureVisit(String structureId, String dimensionId, int x, int z) {
    private static final String STRUCTURE_KEY = "structure";
    private static final String DIMENSION_KEY = "dimension";
    private static final String X_KEY = "x";
    private static final String Z_KEY = "z";

    public static PendingStructureVisit fromTag(CompoundTag tag) {
        return new PendingStructureVisit(
                tag.m_128461_(STRUCTURE_KEY),
                tag.m_128461_(DIMENSION_KEY),
                tag.m_128451_(X_KEY),
                tag.m_128451_(Z_KEY)
        );
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(STRUCTURE_KEY, this.structureId);
        tag.m_128359_(DIMENSION_KEY, this.dimensionId);
        tag.m_128405_(X_KEY, this.x);
        tag.m_128405_(Z_KEY, this.z);
        return tag;
    }
}
