package com.zaltarix.teleportcurio;

import com.zaltarix.teleportcurio.item.ModItems;
import com.zaltarix.teleportcurio.network.ModNetwork;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The whole game (server and one client per player) in a test's directory, with the locate cooldowns at 0 (global
 * by config, per player by the operator's command). Packets each client received are recorded.
 */
final class TestGame {
    static final long SEED = 20240601L;
    static final List<Received> RECEIVED = new ArrayList<>();
    private static boolean recording;
    final Path dir;
    final Main game;
    final MinecraftServer server;

    record Received(String player, Object packet) {
    }

    private TestGame(Path dir, String... players) {
        this.dir = dir;
        this.game = Main.start(dir, SEED, List.of(players));
        this.server = game.server;
        recordClientPackets();
        command(players[0], "/mitsuha_structure_cooldown 0");
        server.m_6846_().m_11314_().forEach(player -> player.messages.clear());
        RECEIVED.clear();
    }

    /** Starts a game; config lines (TOML) are added to the mod's config file. */
    static TestGame startWithConfig(Path dir, String config, String... players) {
        try {
            Files.createDirectories(dir.resolve("config"));
            String cooldown = config.contains("structureLocateGlobalCooldownSeconds") ? "" : "structureLocateGlobalCooldownSeconds = 0\n";
            Files.writeString(dir.resolve("config/wayfarers_star-common.toml"), cooldown + config + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new TestGame(dir, players);
    }

    static TestGame start(Path dir, String... players) {
        return startWithConfig(dir, "", players);
    }

    /** Saves and quits, then starts the game again on the same world. */
    TestGame restart(String... players) {
        game.quit();
        return new TestGame(dir, players);
    }

    ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    void equip(String name, String slot) {
        server.equip(player(name), slot, ModItems.WAYPOINT_TALISMAN.get());
    }

    /** The player's client sends the packet; then the game delivers it and ticks. */
    void send(String name, Object packet) {
        game.clients.get(name).run(() -> ModNetwork.CHANNEL.sendToServer(packet));
        game.tick();
    }

    int command(String name, String line) {
        int result = server.runCommand(player(name), line);
        game.tick();
        return result;
    }

    /** The plain text of the player's last message. */
    String lastMessage(String name) {
        List<ServerPlayer.Message> messages = player(name).messages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).text().getString();
    }

    /** The last packet of that type the player's client received, or null. */
    static <T> T received(String name, Class<T> type) {
        T last = null;
        for (Received r : RECEIVED) {
            if (r.player().equals(name) && type.isInstance(r.packet())) {
                last = type.cast(r.packet());
            }
        }
        return last;
    }

    Minecraft client(String name) {
        return game.clients.get(name);
    }

    /** Console lines (key Y, click X Y, type TEXT, ...) as the player's client; each line then ticks. */
    void play(String name, String... lines) {
        game.line("as " + name);
        for (String line : lines) {
            game.line(line);
        }
    }

    /** The strings one render pass of the player's open screen draws. */
    List<GuiGraphics.DrawnString> screen(String name) {
        return client(name).render();
    }

    private static void recordClientPackets() {
        if (!recording) {
            recording = true;
            ModNetwork.CHANNEL.getMessages().replaceAll((id, type) -> recorded(type));
        }
    }

    private static <M> SimpleChannel.MessageType<M> recorded(SimpleChannel.MessageType<M> type) {
        return new SimpleChannel.MessageType<>(type.id(), type.type(), type.encoder(), type.decoder(), (message, context) -> {
            if (context.get().getSender() == null) {
                RECEIVED.add(new Received(Minecraft.m_91087_().f_91074_.m_36316_().getName(), message));
            }
            type.handler().accept(message, context);
        });
    }
}
