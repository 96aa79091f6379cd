// Stand-in for Curios: the API entry point; an entity's curios are its slot-type to stack map, in name order.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.item.Item;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    /**
     * This stub reports slot index 0 for every match, unlike Curios, which gives each stack's own
     * index within its slot type.
     */
    private static final ICuriosHelper HELPER = (entity, item) -> entity.getCurios().entrySet().stream()
            .filter(e -> e.getValue() != null && e.getValue().getItem() == item)
            .map(e -> new SlotResult(new SlotContext(e.getKey(), entity, 0), e.getValue()))
            .toList();

    private CuriosApi() {
    }

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }
}
