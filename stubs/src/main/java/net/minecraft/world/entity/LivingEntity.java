// Stand-in for Minecraft 1.20.1: a living entity; here it also carries its curio slots (slot type to stack, in name order).
package net.minecraft.world.entity;

import java.util.Map;
import java.util.TreeMap;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    private final Map<String, ItemStack> curios = new TreeMap<>();

    public Map<String, ItemStack> getCurios() {
        return curios;
    }
}
