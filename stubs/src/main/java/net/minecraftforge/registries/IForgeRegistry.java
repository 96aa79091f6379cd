// Stand-in for Forge: a game registry as Forge exposes it.
package net.minecraftforge.registries;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation id, V value);

    V getValue(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Map<ResourceLocation, V> getEntries();

    /**
     * Scans all entries by identity here, while Forge keeps a reverse lookup.
     */
    default ResourceLocation getKey(V value) {
        return getEntries().entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
