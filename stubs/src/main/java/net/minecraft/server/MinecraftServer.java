// Stand-in for Minecraft 1.20.1: the server.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final WorldData worldData;

    public MinecraftServer(WorldData worldData) {
        this.worldData = worldData;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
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
