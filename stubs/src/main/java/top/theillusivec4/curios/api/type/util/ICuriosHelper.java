// Stand-in for Curios: lookups in curio inventories.
package top.theillusivec4.curios.api.type.util;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosHelper {
    List<SlotResult> findCurios(LivingEntity entity, Item item);
}
