// Stand-in for Forge: the loader that finds the mods on the class path, constructs them and runs their setup.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

public final class GameLoader {
    private static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    private static final List<KeyMapping> KEYS = new ArrayList<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> TABS = new LinkedHashMap<>();
    private static boolean started;

    private GameLoader() {
    }

    /**
     * The scan, construction and setup run only on the first call, but every call re-reads each
     * config file and posts Loading again, where Forge posts Reloading when a file changes.
     */
    public static synchronized void load(Path gameDir) {
        if (!started) {
            started = true;
            start();
        }
        for (FMLJavaModLoadingContext context : MODS.values()) {
            for (ModConfig config : context.getConfigs()) {
                loadConfig(gameDir.resolve("config").resolve(config.getFileName()), config);
                context.getModEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    private static void start() {
        ClassLoader loader = GameLoader.class.getClassLoader();
        addMod("minecraft", "Minecraft");
        addMod("forge", "Forge");
        addMod("curios", "Curios API");
        List<Class<?>> subscribers = new ArrayList<>();
        for (Path root : roots(loader)) {
            for (String name : classNames(root)) {
                try {
                    Class<?> type = Class.forName(name, false, loader);
                    // Mods are constructed in class-path scan order; Forge orders them by the
                    // dependencies declared in their mods.toml.
                    if (type.isAnnotationPresent(Mod.class)) {
                        construct(type);
                    } else if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                        subscribers.add(type);
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here: not a mod class
                }
            }
        }
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            FMLJavaModLoadingContext context = MODS.getOrDefault(subscriber.modid(), MODS.values().iterator().next());
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS)
                    .register(type);
        }
        postToMods(new RegisterEvent());
        setup(new FMLCommonSetupEvent());
        // Key mapping registration and client setup run whatever FMLEnvironment.dist holds; Forge
        // posts these only on the physical client.
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        postToMods(keys);
        KEYS.addAll(keys.getMappings());
        setup(new FMLClientSetupEvent());
        // Tab contents are gathered once, at start, and stored as items; Forge posts this event
        // each time the tabs are rebuilt and keeps item stacks.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            postToMods(event);
            TABS.put(tab, event.getEntries().stream().map(ItemLike::asItem).toList());
        }
    }

    private static void construct(Class<?> type) {
        String modId = type.getAnnotation(Mod.class).value();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, new EventBus());
        MODS.put(modId, context);
        try {
            try {
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                type.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e);
        }
    }

    private static void postToMods(net.minecraftforge.eventbus.api.Event event) {
        MODS.values().forEach(context -> context.getModEventBus().post(event));
    }

    /**
     * Queued work runs right after the listeners on the same thread; Forge dispatches setup
     * listeners in parallel and runs queued work afterwards on the main thread.
     */
    private static void setup(ParallelDispatchEvent event) {
        postToMods(event);
        event.runWork();
    }

    private static void addMod(String modId, String displayName) {
        ModList.get().add(new ModContainer(new IModInfo() {
            public String getModId() {
                return modId;
            }

            public String getDisplayName() {
                return displayName;
            }
        }));
    }

    private static Set<Path> roots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (url.getProtocol().equals("file")) {
                    roots.add(Path.of(url.toURI()));
                }
            }
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    for (CommentedConfig mod : new TomlParser().parse(in).<List<CommentedConfig>>get("mods")) {
                        addMod(mod.get("modId"), mod.getOrElse("displayName", mod.<String>get("modId")));
                    }
                }
                if (url.getProtocol().equals("jar")) {
                    roots.add(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the class path", e);
        }
        return roots;
    }

    private static List<String> classNames(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(file -> root.relativize(file).toString().replace('\\', '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().forEach(entry -> names.add(entry.getName()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
        return names.stream().filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class"))
                .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
    }

    private static void loadConfig(Path file, ModConfig config) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file.getParent(), e);
        }
        try (CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build()) {
            data.load();
            for (ForgeConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                Object raw = data.get(value.getPath());
                if (raw != null && !value.test(raw)) {
                    System.err.println("[config] " + file.getFileName() + ": " + value.getPath() + " = " + raw
                            + " is not valid, using " + value.getDefault());
                }
                if (raw == null || !value.test(raw)) {
                    raw = value.getDefault();
                    data.set(value.getPath(), raw);
                }
                setRaw(value, raw);
                data.setComment(value.getPath(), value.getComment());
            }
            data.save();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(ForgeConfigSpec.ConfigValue<T> value, Object raw) {
        value.set((T) raw);
    }

    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(KEYS);
    }

    public static List<Item> tabContents(ResourceKey<CreativeModeTab> tab) {
        return TABS.getOrDefault(tab, List.of());
    }

    /**
     * Each saved id is resolved on its own, posting a MissingMappingsEvent for that one id; Forge
     * posts one event with all missing ids of a registry while a world loads.
     */
    public static Item resolveSavedItem(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key != null && ForgeRegistries.ITEMS.containsKey(key)) {
            return ForgeRegistries.ITEMS.getValue(key);
        }
        MissingMappingsEvent.Mapping<Item> mapping = new MissingMappingsEvent.Mapping<>(key);
        if (key != null) {
            MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(Registries.f_256913_, List.of(mapping)));
        }
        if (mapping.getTarget() == null) {
            System.err.println("[registry] saved item " + id + " is not registered: dropped");
        }
        return mapping.getTarget();
    }
}
