// Stand-in for Minecraft 1.20.1: who runs a command.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("Only a player can run this");
        }
        return player;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Here allowLogging is ignored and only a running player gets the message, whereas Minecraft
     * may also broadcast it to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (player != null) {
            player.m_213846_(message.get());
        }
    }
}
