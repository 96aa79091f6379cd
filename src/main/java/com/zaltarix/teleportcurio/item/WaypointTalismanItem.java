package com.zaltarix.teleportcurio.item;

import com.zaltarix.teleportcurio.client.ClientTeleportHooks;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The talisman worn in the Curios "head" slot. Its tooltip names the key that opens the screen.
 */
public class WaypointTalismanItem extends Item implements ICurioItem {
    public WaypointTalismanItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Runs once at client setup, so the key hooks load only on a client.
     */
    public static void registerClientHooks() {
        ClientTeleportHooks.register();
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(ClientTeleportHooks.getBindingHint());
    }
}
