package com.zaltarix.teleportcurio.logic;

import com.zaltarix.teleportcurio.item.ModItems;

import net.minecraft.server.level.ServerPlayer;

import top.theillusivec4.curios.api.CuriosApi;

public final class CurioHelper {
    private CurioHelper() {
    }

    /**
     * Only the first talisman found is tested, so an earlier match outside "head" makes this
     * false.
     */
    public static boolean hasHeadTalisman(ServerPlayer player) {
        return CuriosApi.getCuriosHelper().findFirstCurio(player, ModItems.WAYPOINT_TALISMAN.get())
                .filter(slotResult -> "head".equals(slotResult.slotContext().identifier()))
                .isPresent();
    }
}
