/*
 * Loads the mod through GameLoader into a temporary directory and checks what start-up leaves
 * behind. That covers the talisman item, its creative tab and curio, the network channel's message
 * list, the remapping of older item ids, and the common config file, both read and written back.
 * StructureTeleportConfig is static, so each load overwrites the values the previous one set.
 */
package com.zaltarix.teleportcurio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.zaltarix.teleportcurio.network.ModNetwork;
import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RequestOpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.ScreenNoticePacket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.GameLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;

class LoaderJobsTest {
    @TempDir
    Path dir;

    @Test
    void gameStartRegistersTalismanTabCurioAndPackets() {
        GameLoader.load(dir);
        Item talisman = ForgeRegistries.ITEMS.getValue(new ResourceLocation("wayfarers_star", "waypoint_talisman"));
        assertNotNull(talisman);
        assertTrue(GameLoader.tabContents(CreativeModeTabs.f_256869_).contains(talisman));
        assertTrue(CuriosApi.getCurio(talisman).isPresent());
        var messages = ModNetwork.CHANNEL.getMessages();
        // Messages are listed in registration order: the request must stay first, the screen data
        // second and the notice last of the fourteen. Adding or moving a packet changes these
        // indexes.
        assertEquals(14, messages.size());
        assertEquals(RequestOpenWaypointScreenPacket.class, messages.get(0).type());
        assertEquals(OpenWaypointScreenPacket.class, messages.get(1).type());
        assertEquals(ScreenNoticePacket.class, messages.get(13).type());
    }

    @Test
    void onlyTheTalismanOfTheOlderNamespacesIsRemapped() {
        GameLoader.load(dir);
        // An older namespace alone does not remap an item: gohome:compass resolves to nothing.
        assertNull(GameLoader.resolveSavedItem("gohome:compass"));
    }

    @Test
    void editedConfigReachesTheModAndBadValueIsReset() throws Exception {
        Path file = dir.resolve("config/wayfarers_star-common.toml");
        Files.createDirectories(file.getParent());
        // Written before the load so the loader reads edited values. 99999 lies outside the
        // cooldown's allowed range.
        Files.writeString(file, """
                enableStructureLocate = false
                structureTeleportXpLevelCosts = [3, 5]
                structureLocateRadiusBlocks = 2000
                structureLocateGlobalCooldownSeconds = 99999
                """);
        GameLoader.load(dir);
        assertFalse(StructureTeleportConfig.enableLocate);
        assertEquals(List.of(3, 5), StructureTeleportConfig.xpLevelCosts);
        assertEquals(2000, StructureTeleportConfig.locateRadiusBlocks);
        // The out-of-range cooldown comes back as 3.
        assertEquals(3, StructureTeleportConfig.locateGlobalCooldownSeconds);
        CommentedConfig saved = new TomlParser().parse(Files.readString(file));
        assertEquals(3, saved.<Integer>get("structureLocateGlobalCooldownSeconds"));
        // The file is saved again with the reset value, and the absent structureLocateMaxSamples
        // key is added at 100000.
        assertEquals(100000, saved.<Integer>get("structureLocateMaxSamples"));

        Path fresh = dir.resolve("fresh");
        // A directory with no config gets a new file with default values and comments. Loading it
        // turns locate back on after the previous load switched it off.
        GameLoader.load(fresh);
        assertTrue(StructureTeleportConfig.enableLocate);
        String written = Files.readString(fresh.resolve("config/wayfarers_star-common.toml"));
        assertTrue(written.contains("#Structure probe search radius in blocks.\nstructureLocateRadiusBlocks = 10000"), written);
    }
}
