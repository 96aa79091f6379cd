// Stand-in for Forge: saved ids that are no longer registered.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registryKey, List<Mapping<?>> mappings) {
        this.registryKey = registryKey;
        this.mappings = mappings;
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> found = new ArrayList<>();
        if (registryKey == this.registryKey) {
            mappings.stream().filter(m -> m.getKey().m_135827_().equals(namespace)).forEach(m -> found.add((Mapping<T>) m));
        }
        return found;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        public Mapping(ResourceLocation key) {
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        /**
         * This stub only stores the target, unlike Forge, whose Mapping also records a remap
         * action and offers ignore, warn and fail.
         */
        public void remap(T target) {
            this.target = target;
        }

        public T getTarget() {
            return target;
        }
    }
}
