// Stand-in for Minecraft 1.20.1: the integrated server: three levels, players joining by name, commands, ticks, saving.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.GameLoader;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Minecraft's MinecraftServer is abstract and runs its own tick loop; this one is a plain class
 * that advances only when tick() is called.
 */
public class MinecraftServer {
    private static MinecraftServer current;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final WorldData worldData;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Set<UUID> operators = new HashSet<>();

    /**
     * Builds a fixed world of four biomes, five structure sets and three levels, where Minecraft
     * loads these from data packs.
     */
    private MinecraftServer(Path gameDir, long seed) {
        this.worldDir = gameDir.resolve("world");
        this.worldData = new WorldData(new WorldOptions(seed, true));
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        Holder<Biome> plains = biomes.register(key(Registries.BIOME, "plains"), new Biome());
        Holder<Biome> desert = biomes.register(key(Registries.BIOME, "desert"), new Biome());
        Holder<Biome> wastes = biomes.register(key(Registries.BIOME, "nether_wastes"), new Biome());
        Holder<Biome> end = biomes.register(key(Registries.BIOME, "the_end"), new Biome());
        Registry<Structure> structures = new Registry<>(Registries.f_256944_);
        registryAccess.add(biomes);
        registryAccess.add(structures);
        List<Holder<StructureSet>> sets = List.of(
                set("villages", new RandomSpreadStructurePlacement(34, 8, 1), structure(structures, "village_plains", plains),
                        structure(structures, "village_desert", desert)),
                set("desert_pyramids", new RandomSpreadStructurePlacement(32, 8, 2),
                        structure(structures, "desert_pyramid", desert)),
                set("strongholds", new ConcentricRingsStructurePlacement(32, 3, 9, 3), structure(structures, "stronghold", plains, desert)),
                set("nether_complexes", new RandomSpreadStructurePlacement(27, 4, 4), structure(structures, "fortress", wastes)),
                set("end_cities", new RandomSpreadStructurePlacement(20, 11, 5), structure(structures, "end_city", end)));
        // Overworld biomes alternate in 512-block squares instead of Minecraft's noise, e.g. x
        // 600, z 0 gives 1 + 0 = 1, odd, so desert; terrain is a flat solid floor up to y 64.
        addLevel(Level.OVERWORLD, new DimensionType(false, -64, 384), "data", Set.of(plains, desert),
                (x, z) -> (Math.floorDiv(x, 512) + Math.floorDiv(z, 512)) % 2 == 0 ? plains : desert,
                pos -> pos.m_123342_() <= 64, sets);
        addLevel(Level.NETHER, new DimensionType(true, 0, 256), "the_nether/data", Set.of(wastes), (x, z) -> wastes,
                pos -> pos.m_123342_() <= 31 || pos.m_123342_() >= 123, sets);
        // The End is one solid disc up to y 60 within 1000 blocks of the axis (x² + z² ≤
        // 1,000,000), with no outer islands; the long casts keep the squares from overflowing.
        addLevel(Level.END, new DimensionType(false, 0, 256), "the_end/data", Set.of(end), (x, z) -> end,
                pos -> pos.m_123342_() <= 60 && (long) pos.m_123341_() * pos.m_123341_() + (long) pos.m_123343_() * pos.m_123343_() <= 1_000_000L,
                sets);
    }

    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String name) {
        return ResourceKey.m_135785_(registry, new ResourceLocation("minecraft", name));
    }

    @SafeVarargs
    private static Holder<Structure> structure(Registry<Structure> registry, String name, Holder<Biome>... biomes) {
        return registry.register(key(Registries.f_256944_, name), new Structure(HolderSet.m_205800_(List.of(biomes))));
    }

    @SafeVarargs
    private static Holder<StructureSet> set(String name, StructurePlacement placement, Holder<Structure>... structures) {
        return new Holder.Reference<>(key(Registries.STRUCTURE_SET, name), new StructureSet(
                Arrays.stream(structures).map(s -> new StructureSet.StructureSelectionEntry(s, 1)).toList(), placement));
    }

    // A level keeps the structure sets having a structure that fits one of its biomes.
    private void addLevel(ResourceKey<Level> key, DimensionType type, String dataDir, Set<Holder<Biome>> possible,
                          BiFunction<Integer, Integer, Holder<Biome>> biomeAt, Predicate<BlockPos> solid,
                          List<Holder<StructureSet>> sets) {
        BiomeSource biomeSource = new BiomeSource(possible, biomeAt);
        List<Holder<StructureSet>> own = sets.stream().filter(set -> set.m_203334_().f_210003_().stream()
                .anyMatch(e -> e.f_210026_().m_203334_().m_226559_().m_203614_().anyMatch(possible::contains))).toList();
        ServerChunkCache chunks = new ServerChunkCache(new ChunkGenerator(biomeSource),
                new ChunkGeneratorStructureState(worldData.m_246337_().seed(), biomeSource, own));
        levels.put(key, new ServerLevel(this, key, type, worldData.m_246337_().seed(), chunks,
                new DimensionDataStorage(worldDir.resolve(dataDir)), solid));
    }

    // Loads the mods (GameLoader), builds the world of gameDir/world with the seed and registers the commands.
    public static MinecraftServer start(Path gameDir, long seed) {
        GameLoader.load(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir, seed);
        current = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        return server;
    }

    /**
     * Minecraft's server has no static current(); Forge gives the running server through
     * ServerLifecycleHooks.
     */
    public static MinecraftServer current() {
        return current;
    }

    // The named player joins (again) with the offline UUID, from the saved data when there is some; the first one
    // to join is an operator.
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer online = playerList.m_11259_(id);
        if (online != null) {
            return online;
        }
        ServerPlayer player = new ServerPlayer(this, m_129783_(), new GameProfile(id, name));
        // A new player starts at a fixed point just above the flat overworld floor, where
        // Minecraft uses the level's spawn position.
        player.setPos(0.5D, 65.0D, 0.5D);
        Path file = playerFile(id);
        try {
            if (Files.isRegularFile(file)) {
                player.load(NbtIo.readCompressed(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (operators.isEmpty()) {
            operators.add(id);
        }
        playerList.m_11314_().add(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        savePlayer(player);
        playerList.m_11314_().remove(player);
    }

    // Puts an item into a Curios slot of the player (null empties it).
    public void equip(ServerPlayer player, String slot, Item item) {
        if (!player.getCurios().containsKey(slot)) {
            throw new IllegalArgumentException("no curio slot " + slot);
        }
        player.getCurios().put(slot, item == null ? null : new ItemStack(item));
    }

    public void unequip(ServerPlayer player, String slot) {
        equip(player, slot, null);
    }

    // The filled Curios slots of the player, e.g. {head=wayfarers_star:waypoint_talisman}.
    public Map<String, String> curios(ServerPlayer player) {
        Map<String, String> filled = new LinkedHashMap<>();
        player.getCurios().forEach((slot, stack) -> {
            if (stack != null) {
                filled.put(slot, itemId(stack.getItem()));
            }
        });
        return filled;
    }

    public static String itemId(Item item) {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(item));
    }

    public boolean isOperator(ServerPlayer player) {
        return operators.contains(player.m_20148_());
    }

    // Delivers queued packets, posts ServerTickEvent START then END, and delivers again.
    public void tick() {
        // Only packet delivery and the two tick events run; unlike Minecraft, levels, entities and
        // players are not ticked.
        NetworkHooks.deliverAll();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        NetworkHooks.deliverAll();
    }

    // Runs a chat command line ("/" optional) as the player; an error goes to the player as a red chat line.
    public int runCommand(ServerPlayer player, String line) {
        CommandSourceStack source = new CommandSourceStack(this, player, isOperator(player) ? 4 : 0);
        String error;
        try {
            return commands.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            error = e.getMessage();
        } catch (RuntimeException e) {
            error = "Command failed: " + e;
        }
        player.m_213846_(Component.m_237113_(error).m_130940_(ChatFormatting.RED));
        return 0;
    }

    public void save() {
        // Writes only each level's data storage and the player files; no chunks or level.dat are
        // saved, unlike Minecraft.
        try {
            for (ServerLevel level : levels.values()) {
                level.m_8895_().save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        playerList.m_11314_().forEach(this::savePlayer);
    }

    public void stop() {
        save();
        playerList.m_11314_().clear();
        if (current == this) {
            current = null;
        }
    }

    private Path playerFile(UUID id) {
        return worldDir.resolve("playerdata").resolve(id + ".dat");
    }

    private void savePlayer(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.save(), playerFile(player.m_20148_()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Set<ResourceKey<Level>> m_129784_() {
        return levels.keySet();
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public WorldData m_129910_() {
        return worldData;
    }
}
