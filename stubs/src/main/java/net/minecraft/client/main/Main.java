// Stand-in for Minecraft 1.20.1: the game's start: integrated server, one client per player, and a console of player actions.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.GameLoader;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", 256, "ENTER", 257, "BACKSPACE", 259, "DELETE", 261,
            "RIGHT", 262, "LEFT", 263, "HOME", 268, "END", 269);
    public final MinecraftServer server;
    public final Map<String, Minecraft> clients = new LinkedHashMap<>();
    private final Map<String, String> places = new HashMap<>();
    private Minecraft active;

    private Main(MinecraftServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // This defaults to a run folder, whereas the game's --gameDir defaults to the current
        // folder.
        Path gameDir = Path.of("run");
        List<String> players = List.of("Steve", "Alex");
        long seed = 0L;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[i + 1]);
                case "--players" -> players = List.of(args[i + 1].split(","));
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                // Unknown options throw here, whereas the game's launcher parser accepts
                // unrecognized ones.
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        Minecraft.printer = System.out::println;
        Main game = start(gameDir, seed, players);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // This reads console lines until end of input or quit, whereas the game runs its render
        // loop instead.
        for (String line = in.readLine(); line != null && game.line(line.trim()); line = in.readLine()) {
        }
        game.quit();
    }

    /** Starts the server and joins one client per player; the first player's client is active. */
    public static Main start(Path gameDir, long seed, List<String> players) {
        MinecraftServer server = MinecraftServer.start(gameDir, seed);
        Main game = new Main(server);
        for (String name : players) {
            ServerPlayer player = server.join(name);
            game.clients.put(name, new Minecraft(new LocalPlayer(player.m_36316_()), null, GameLoader.keyMappings()));
            game.sync(name, false);
        }
        game.active = game.clients.values().iterator().next();
        Minecraft.setInstance(game.active);
        NetworkHooks.clientSender = () -> Minecraft.m_91087_() == null ? null : game.player(Minecraft.m_91087_().name());
        NetworkHooks.clientExecutor = (player, task) -> game.clients.get(player.m_36316_().getName()).run(task);
        ServerPlayer.messageListener = (player, message, actionBar) ->
                Minecraft.printer.accept("[" + player.m_36316_().getName() + "] " + LocalPlayer.describe(message, actionBar));
        return game;
    }

    public ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    /** Runs one console line of the active client, then one tick; false on quit. */
    public boolean line(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        String[] w = line.split(" +");
        String name = active.name();
        ServerPlayer player = player(name);
        int ticks = 1;
        try {
            switch (line.startsWith("/") ? "/" : w[0]) {
                case "as" -> {
                    if (!clients.containsKey(w[1])) {
                        throw new IllegalArgumentException("no player " + w[1]);
                    }
                    active = clients.get(w[1]);
                    Minecraft.setInstance(active);
                }
                case "/" -> server.runCommand(player, line);
                case "key" -> active.pressKey(key(w[1].toUpperCase(Locale.ROOT)));
                case "type" -> active.type(line.substring(5));
                case "click" -> active.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "scroll" -> active.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "screen" -> {
                    print(name, "screen: " + (active.f_91080_ == null ? "none" : active.f_91080_.getClass().getSimpleName()));
                    for (GuiGraphics.DrawnString s : active.render()) {
                        if (!s.text().isBlank()) {
                            print(name, "  " + s.x() + " " + s.y() + " " + s.text());
                        }
                    }
                }
                case "tooltip" -> Screen.getTooltipFromItem(active, new ItemStack(item(w[1])))
                        .forEach(c -> print(name, "tooltip: " + c.getString()));
                case "equip" -> server.equip(player, w[1], item(w[2]));
                case "unequip" -> server.unequip(player, w[1]);
                case "move" -> {
                    ServerLevel level = w.length > 4 ? server.m_129880_(dimension(w[4])) : (ServerLevel) player.m_9236_();
                    if (level == null) {
                        throw new IllegalArgumentException("no dimension " + w[4]);
                    }
                    player.m_264318_(level, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Set.of(), 0F, 0F);
                }
                case "xp" -> player.f_36078_ = Integer.parseInt(w[1]);
                case "gamemode" -> player.setCreative(w[1].equals("creative"));
                case "status" -> print(name, "status: " + player.m_20148_() + " " + place(player) + " xp " + player.f_36078_
                        + " " + (player.m_7500_() ? "creative" : "survival") + " curios " + server.curios(player));
                case "tick" -> ticks += w.length > 1 ? Integer.parseInt(w[1]) : 1;
                case "save" -> server.save();
                case "quit" -> {
                    return false;
                }
                default -> throw new IllegalArgumentException("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            print(name, "error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        for (int i = 0; i < ticks; i++) {
            tick();
        }
        return true;
    }

    /** Delivers queued messages and runs one tick of the server and of every client. */
    public void tick() {
        server.tick();
        clients.values().forEach(Minecraft::tick);
        clients.keySet().forEach(name -> sync(name, true));
    }

    public void quit() {
        server.save();
        server.stop();
    }

    private void sync(String name, boolean print) {
        ServerPlayer player = player(name);
        Minecraft client = clients.get(name);
        if (player == null) {
            return;
        }
        client.f_91074_.setPos(player.m_20185_(), player.m_20186_(), player.m_20189_());
        if (client.f_91073_ == null || client.f_91073_.m_46472_() != player.m_9236_().m_46472_()) {
            client.f_91073_ = new ClientLevel(player.m_9236_().m_46472_(), player.m_9236_().m_6042_());
            client.f_91074_.setLevel(client.f_91073_);
        }
        String place = place(player);
        if (print && !place.equals(places.get(name))) {
            print(name, "moved to " + place);
        }
        places.put(name, place);
    }

    private static String place(ServerPlayer player) {
        return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", player.m_9236_().m_46472_().m_135782_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static void print(String name, String text) {
        Minecraft.printer.accept("[" + name + "] " + text);
    }

    private static int key(String name) {
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) && name.charAt(0) < 128) {
            return name.charAt(0);
        }
        if (!KEYS.containsKey(name)) {
            throw new IllegalArgumentException("no key " + name);
        }
        return KEYS.get(name);
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) {
            throw new IllegalArgumentException("no item " + id);
        }
        return item;
    }

    private static ResourceKey<net.minecraft.world.level.Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(id));
    }
}
