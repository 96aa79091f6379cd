package com.zaltarix.teleportcurio.logic;

import com.zaltarix.teleportcurio.item.ModItems;

import net.minecraft.server.level.ServerPlayer;

import top.theillusivec4.curios.api.CuriosApi;

public final class CurioHelper {
    private CurioHelper() {
    }

    /**
     * Every talisman found is tested, so one in "head" counts even when another is worn elsewhere.
     */
    public static boolean hasHeadTalisman(ServerPlayer player) {
        return CuriosApi.getCuriosHelper().findCurios(player, ModItems.WAYPOINT_TALISMAN.get()).stream()
                .anyMatch(slotResult -> "head".equals(slotResult.slotContext().identifier()));
    }
}
