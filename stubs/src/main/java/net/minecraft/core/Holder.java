// Stand-in for Minecraft 1.20.1: a registry entry holder.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public T m_203334_() {
            return value;
        }

        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        public ResourceKey<T> key() {
            return key;
        }
    }
}
