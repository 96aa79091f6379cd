/*
 * Creates a deferred item register under the "wayfarers_star" namespace with one entry,
 * "waypoint_talisman", built as a WaypointTalismanItem whose properties pass through m_41487_(1);
 * entries resolve only once the register is attached to a mod event bus.
 */
package com.zaltarix.teleportcurio.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wayfarers_star");

    public static final RegistryObject<Item> WAYPOINT_TALISMAN = ITEMS.register("waypoint_talisman",
            () -> new WaypointTalismanItem(new Item.Properties().m_41487_(1)));

    private ModItems() {
    }
}
