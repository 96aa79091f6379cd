// Stand-in for Minecraft 1.20.1: an entity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected double x;
    protected double y;
    protected double z;
    protected float yRot;
    protected float xRot;
    private CompoundTag persistentData = new CompoundTag();

    public UUID m_20148_() {
        return uuid;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Only stores the coordinates in this stub; Minecraft's setPos also moves the entity's
     * bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_8127_() {
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData(CompoundTag persistentData) {
        this.persistentData = persistentData;
    }
}
