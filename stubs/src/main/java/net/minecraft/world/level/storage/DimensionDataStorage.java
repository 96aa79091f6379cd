// Stand-in for Minecraft 1.20.1: the SavedData of a level, kept in <dataDir>/<name>.dat as gzipped NBT.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataDir.resolve(n + ".dat");
            if (!Files.isRegularFile(file)) {
                return create.get();
            }
            // A read failure throws here; Minecraft logs it and falls back to creating fresh data.
            try {
                return load.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
                NbtIo.writeCompressed(root, dataDir.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        }
    }
}
