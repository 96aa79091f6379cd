// Stand-in for Minecraft 1.20.1: a player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    public int f_36078_;
    private final GameProfile gameProfile;
    private boolean creative;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public void m_6749_(int levels) {
        // Clamps only the level here; Minecraft also zeroes progress and total experience below
        // zero.
        f_36078_ = Math.max(0, f_36078_ + levels);
    }

    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }
}
