// Stand-in for Minecraft 1.20.1: a set of registry holders.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> m_203614_();

    static <T> Direct<T> m_205800_(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> holders;

        Direct(List<Holder<T>> holders) {
            this.holders = holders;
        }

        public Stream<Holder<T>> m_203614_() {
            return holders.stream();
        }
    }
}
