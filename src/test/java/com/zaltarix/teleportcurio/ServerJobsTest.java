/*
 * Runs the server side of the mod in a TestGame: players send the mod's packets as their clients
 * would and type chat commands. The checks then read WaypointStore, player positions, chat lines
 * and the packets captured in TestGame.RECEIVED. The helpers at the top build these steps: ready
 * equips and opens the screen, and locate clears the captured packets and returns the locate
 * reply. writePlayer and writeStore put NBT files into a world folder before start, so loading of
 * older data can be checked. Some tests change the structure cooldown or StructureTeleportConfig
 * fields and set them back before they end.
 */
package com.zaltarix.teleportcurio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltarix.teleportcurio.data.KnownStructurePosition;
import com.zaltarix.teleportcurio.data.PendingStructureVisit;
import com.zaltarix.teleportcurio.data.WaypointRecord;
import com.zaltarix.teleportcurio.data.WaypointStore;
import com.zaltarix.teleportcurio.logic.structure.StructureProbeScheduler;
import com.zaltarix.teleportcurio.network.packets.DeleteWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RandomStructureTravelPacket;
import com.zaltarix.teleportcurio.network.packets.RequestLocateStructurePacket;
import com.zaltarix.teleportcurio.network.packets.RequestOpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RequestPlayerTeleportPacket;
import com.zaltarix.teleportcurio.network.packets.SaveWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.ScreenNoticePacket;
import com.zaltarix.teleportcurio.network.packets.StructureLocateResultPacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToLocatedStructurePacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.UpdateAutoAcceptRequestsPacket;
import com.zaltarix.teleportcurio.network.packets.UpdatePinnedStatePacket;
import com.zaltarix.teleportcurio.network.packets.UpdateWaypointNotePacket;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server jobs through packets from the players' clients and chat commands. Each test uses
 * its own player names: TeleportService keeps its state per player UUID for the whole JVM.
 */
class ServerJobsTest {
    /**
     * Ids used both as packet arguments and as expected dimension or structure strings.
     */
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";
    private static final String VILLAGE = "minecraft:village_plains";

    @TempDir
    Path dir;

    /** The player puts on the talisman and opens the screen, which marks the current dimension visited. */
    private static TestGame ready(TestGame game, String... names) {
        for (String name : names) {
            game.equip(name, "head");
            // The open request is checked against the head slot, so equipping must come first.
            // Without it the player would only get a red message.
            game.send(name, new RequestOpenWaypointScreenPacket());
        }
        return game;
    }

    private static StructureLocateResultPacket locate(TestGame game, String name, String structure, String dimension) {
        // Clearing first makes received return the reply to this request, not one left from an
        // earlier locate.
        TestGame.RECEIVED.clear();
        game.send(name, new RequestLocateStructurePacket(structure, dimension, 7L));
        return TestGame.received(name, StructureLocateResultPacket.class);
    }

    private static String notice(String name) {
        ScreenNoticePacket notice = TestGame.received(name, ScreenNoticePacket.class);
        // Null when no notice came. Otherwise the key loses its shared prefix, so
        // "message.mitsuha_tools_teleport.structure_teleported" becomes "structure_teleported".
        return notice == null ? null : notice.translationKey().replace("message.mitsuha_tools_teleport.", "");
    }

    private static String locateNotice(StructureLocateResultPacket result) {
        return result.noticeKey().replace("message.mitsuha_tools_teleport.", "");
    }

    private static Holder<Structure> structure(TestGame game, String path) {
        // Looks up minecraft:path in the server's structure registry. orElseThrow fails the test
        // at once if the id is unknown.
        return game.server.m_206579_().m_175515_(Registries.f_256944_)
                .m_203636_(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("minecraft", path))).orElseThrow();
    }

    private static UUID uuid(String name) {
        // The UUID an offline-mode server derives from a name, so files written under it are the
        // ones that player loads on joining.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        for (Tag tag : tags) {
            list.add(tag);
        }
        return list;
    }

    private static void writePlayer(Path dir, String name, String key, Tag value) throws IOException {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(key, value);
        // A player file with one top-level key, such as curios or persistent, written to
        // world/playerdata/<uuid>.dat.
        NbtIo.writeCompressed(tag, dir.resolve("world/playerdata/" + uuid(name) + ".dat"));
    }

    private static void writeStore(Path dir, String dataName, String name, WaypointRecord waypoint) throws IOException {
        CompoundTag player = new CompoundTag();
        player.m_128362_("uuid", uuid(name));
        player.m_128365_("waypoints", list(waypoint.toTag()));
        CompoundTag data = new CompoundTag();
        data.m_128365_("players", list(player));
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", data);
        // A world saved-data file: the root holds data, which holds a players list; each entry
        // carries uuid and a waypoints list. dataName picks the file, so older file names can be
        // written too.
        NbtIo.writeCompressed(root, dir.resolve("world/data/" + dataName + ".dat"));
    }

    private static String dimension(ServerPlayer player) {
        // The dimension key as a string, such as minecraft:the_nether.
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    @Test
    void talismanSavedUnderTheOlderModIdsLoadsAsTheTalisman() throws IOException {
        for (String old : List.of("gohome", "mitsuha_tools_teleport")) {
            CompoundTag curios = new CompoundTag();
            curios.m_128359_("head", old + ":waypoint_talisman");
            // Names come from the length of the old id: gohome gives Cara6 and
            // mitsuha_tools_teleport gives Cara22.
            writePlayer(dir, "Cara" + old.length(), "curios", curios);
        }
        TestGame game = TestGame.start(dir, "Cara6", "Cara22");
        for (String name : List.of("Cara6", "Cara22")) {
            // Both old head entries load as the current talisman id. The head check also accepts
            // them, since opening the screen is answered.
            assertEquals("wayfarers_star:waypoint_talisman", game.server.curios(game.player(name)).get("head"));
            game.send(name, new RequestOpenWaypointScreenPacket());
            assertNotNull(TestGame.received(name, OpenWaypointScreenPacket.class));
        }
    }

    @Test
    void waypointNoteDeleteAndTeleportAcrossDimensions() {
        TestGame game = ready(TestGame.start(dir, "Wes"), "Wes");
        ServerPlayer wes = game.player("Wes");
        // Unlocking lets the nether save pass the dimension check.
        game.command("Wes", "/mitsuha_unlock_dimensions");
        game.send("Wes", new SaveWaypointPacket("fort", NETHER, 10.5, 40, -3.5));
        // The only waypoint, so index 0.
        UUID id = WaypointStore.getWaypoints(wes).get(0).id();

        game.send("Wes", new UpdateWaypointNotePacket(id, "base"));
        assertEquals("base", WaypointStore.getWaypoints(wes).get(0).note());

        game.send("Wes", new TeleportToWaypointPacket(id));
        // The teleport crosses into the nether and keeps the fractional coordinates exactly.
        assertEquals(NETHER, dimension(wes));
        assertEquals(List.of(10.5, 40.0, -3.5), List.of(wes.m_20185_(), wes.m_20186_(), wes.m_20189_()));
        assertEquals("Teleported to base.", game.lastMessage("Wes"));

        game.send("Wes", new DeleteWaypointPacket(id));
        assertTrue(WaypointStore.getWaypoints(wes).isEmpty());
        // Deleting the same id again finds nothing and answers with a red chat line.
        game.send("Wes", new DeleteWaypointPacket(id));
        assertEquals("That waypoint no longer exists.", game.lastMessage("Wes"));
        assertEquals(ChatFormatting.RED, wes.messages.get(wes.messages.size() - 1).text().getStyle().color());
    }

    @Test
    void savingIsRefusedForAnUnknownAndALockedDimension() {
        TestGame game = ready(TestGame.start(dir, "Sue"), "Sue");
        game.send("Sue", new SaveWaypointPacket("moon", "minecraft:moon", 0, 70, 0));
        // An id with no level behind it is refused by name.
        assertEquals("Unknown dimension", game.lastMessage("Sue"));
        game.send("Sue", new SaveWaypointPacket("end", "minecraft:the_end", 0, 70, 0));
        // the_end exists but is neither visited nor unlocked. That refusal comes as a screen
        // notice and adds no chat line, so the earlier message is still the last.
        assertEquals("structure_dimension_locked", notice("Sue"));
        assertEquals("Unknown dimension", game.lastMessage("Sue"));
        assertTrue(WaypointStore.getWaypoints(game.player("Sue")).isEmpty());
    }

    @Test
    void pinsAreKeptAndPruned() {
        TestGame game = ready(TestGame.start(dir, "Pia"), "Pia");
        ServerPlayer pia = game.player("Pia");
        game.send("Pia", new SaveWaypointPacket("a", OVERWORLD, 1, 65, 1));
        game.send("Pia", new SaveWaypointPacket("b", OVERWORLD, 2, 65, 2));
        // get(1) is b because waypoints keep the order they were saved in.
        UUID b = WaypointStore.getWaypoints(pia).get(1).id();
        // Duplicate and blank dimension names are dropped, and pinned ids are kept only when a
        // waypoint has them, so the lists shrink to [NETHER] and [b].
        game.send("Pia", new UpdatePinnedStatePacket(List.of(NETHER, NETHER, " "), List.of(b, UUID.randomUUID())));
        assertEquals(List.of(NETHER), WaypointStore.getPinnedDimensions(pia));
        assertEquals(List.of(b), WaypointStore.getPinnedWaypoints(pia));
        // Deleting a waypoint also removes it from the pinned list.
        game.send("Pia", new DeleteWaypointPacket(b));
        assertEquals(List.of(), WaypointStore.getPinnedWaypoints(pia));
    }

    @Test
    void autoAcceptIsToggled() {
        TestGame game = ready(TestGame.start(dir, "Ada"), "Ada");
        game.send("Ada", new UpdateAutoAcceptRequestsPacket(true));
        assertTrue(WaypointStore.isAutoAcceptRequests(game.player("Ada")));
        // The change is answered with fresh screen data carrying the new flag.
        assertTrue(TestGame.received("Ada", OpenWaypointScreenPacket.class).autoAcceptRequests());
        game.send("Ada", new UpdateAutoAcceptRequestsPacket(false));
        assertFalse(WaypointStore.isAutoAcceptRequests(game.player("Ada")));
    }

    @Test
    void teleportRequestsAcceptedRejectedAndRefused() {
        TestGame game = ready(TestGame.start(dir, "Ron", "Tim", "Cy"), "Ron", "Tim", "Cy");
        ServerPlayer ron = game.player("Ron");
        ServerPlayer tim = game.player("Tim");
        // Tim waits in the nether at (5.5, 32, 7.5), so an accepted request shows as Ron changing
        // dimension and taking that position.
        tim.m_264318_(game.server.m_129880_(Level.NETHER), 5.5, 32, 7.5, Set.of(), 0, 0);

        game.send("Ron", new RequestPlayerTeleportPacket("Tim"));
        assertEquals("Teleport request sent to Tim.", game.lastMessage("Ron"));
        ServerPlayer.Message request = tim.messages.get(tim.messages.size() - 1);
        assertEquals("Ron wants to teleport to you. [Accept] [Reject]", request.text().getString());
        assertFalse(request.actionBar());
        // Click index 0 is [Accept]. The move is read only after the next game tick.
        assertTrue(tim.click(request.text(), 0));
        game.game.tick();
        assertEquals(NETHER, dimension(ron));
        assertEquals(List.of(5.5, 32.0, 7.5), List.of(ron.m_20185_(), ron.m_20186_(), ron.m_20189_()));
        assertEquals("Ron teleported to you.", game.lastMessage("Tim"));

        ron.m_264318_(game.server.m_129783_(), 0.5, 65, 0.5, Set.of(), 0, 0);
        game.send("Ron", new RequestPlayerTeleportPacket("Tim"));
        // Index 1 is [Reject]. Both sides are told, and Ron stays where he was put.
        tim.click(tim.messages.get(tim.messages.size() - 1).text(), 1);
        assertEquals("You rejected Ron's request.", game.lastMessage("Tim"));
        assertEquals("Tim rejected your request.", game.lastMessage("Ron"));
        assertEquals(OVERWORLD, dimension(ron));

        // An answer with no request pending counts as expired, and so does Cy answering a request
        // that went to Tim. The request stays open, so Tim can still reject it by command.
        game.command("Tim", "/mitsuha_tpa_accept " + ron.m_20148_());
        assertEquals("The teleport request has expired.", game.lastMessage("Tim"));
        game.send("Ron", new RequestPlayerTeleportPacket("Tim"));
        game.command("Cy", "/mitsuha_tpa_accept " + ron.m_20148_());
        assertEquals("The teleport request has expired.", game.lastMessage("Cy"));
        game.command("Tim", "/mitsuha_tpa_reject " + ron.m_20148_());
        assertEquals("You rejected Ron's request.", game.lastMessage("Tim"));
        // A text that is not a UUID is refused with a red line.
        game.command("Tim", "/mitsuha_tpa_accept not-a-uuid");
        assertEquals(ChatFormatting.RED, tim.messages.get(tim.messages.size() - 1).text().getStyle().color());

        game.send("Ron", new RequestPlayerTeleportPacket("Ron"));
        assertEquals("You can't teleport to yourself.", game.lastMessage("Ron"));
        game.send("Ron", new RequestPlayerTeleportPacket("Zed"));
        assertEquals("Zed is not online.", game.lastMessage("Ron"));

        game.send("Ron", new RequestPlayerTeleportPacket("Tim"));
        // If the sender has left before the answer, the request is refused as offline.
        game.server.leave(ron);
        game.command("Tim", "/mitsuha_tpa_accept " + ron.m_20148_());
        assertEquals("The requester is offline.", game.lastMessage("Tim"));

        // With auto-accept on, no click from Tim is needed and Cy is moved at once.
        game.send("Tim", new UpdateAutoAcceptRequestsPacket(true));
        game.send("Cy", new RequestPlayerTeleportPacket("Tim"));
        assertEquals(NETHER, dimension(game.player("Cy")));
        assertEquals("Teleported to Tim.", game.lastMessage("Cy"));
    }

    @Test
    void locateFindsTheNearestStartAndKeepsItUntilVisited() {
        TestGame game = ready(TestGame.start(dir, "Lou"), "Lou");
        ServerPlayer lou = game.player("Lou");
        ServerLevel level = game.server.m_129783_();
        // The expected answer, taken straight from the chunk generator's nearest-structure search
        // over both village kinds. It starts from the player's position and uses the mod's radius
        // in chunks.
        Pair<BlockPos, Holder<Structure>> nearest = level.m_7726_().m_8481_().m_223037_(level,
                HolderSet.m_205800_(List.of(structure(game, "village_plains"), structure(game, "village_desert"))),
                lou.m_20183_(), StructureTeleportConfig.getLocateRadiusChunks(), false);

        StructureLocateResultPacket found = locate(game, "Lou", VILLAGE, OVERWORLD);
        assertTrue(found.found());
        assertEquals(List.of(nearest.getFirst().m_123341_(), nearest.getFirst().m_123343_()), List.of(found.x(), found.z()));
        // A found start becomes the pending visit, with the same x and z.
        PendingStructureVisit pending = WaypointStore.getPendingStructureVisit(lou);
        assertEquals(List.of(found.x(), found.z()), List.of(pending.x(), pending.z()));

        // Lou walks to it, so it counts as visited and the next one not yet visited comes.
        lou.m_264318_(level, found.x() + 0.5, 65, found.z() + 0.5, Set.of(), 0, 0);
        StructureLocateResultPacket next = locate(game, "Lou", found.structureId(), OVERWORLD);
        assertTrue(next.found());
        // The next start is the nearest one not yet visited, here more than 1024 blocks from the
        // first. The first now counts one use.
        assertTrue(Math.hypot(next.x() - found.x(), next.z() - found.z()) > 1024);
        assertEquals(1, WaypointStore.getStructureUseCount(lou, OVERWORLD, found.structureId()));
        // Locating again before walking to the pending start returns that same start with the
        // not-visited notice.
        StructureLocateResultPacket again = locate(game, "Lou", next.structureId(), OVERWORLD);
        assertEquals("structure_not_visited_next", locateNotice(again));
        assertEquals(List.of(next.x(), next.z()), List.of(again.x(), again.z()));

        // A 600-second cooldown lets the first locate through, a pyramid here, and refuses the
        // next. It is set back to 0 afterwards.
        game.command("Lou", "/mitsuha_structure_cooldown 600");
        assertTrue(locate(game, "Lou", "minecraft:desert_pyramid", OVERWORLD).found());
        assertEquals("structure_locate_cooldown", locateNotice(locate(game, "Lou", VILLAGE, OVERWORLD)));
        game.command("Lou", "/mitsuha_structure_cooldown 0");

        // The nether is neither visited nor unlocked for Lou, so the locate is refused.
        assertEquals("structure_dimension_locked", locateNotice(locate(game, "Lou", "minecraft:fortress", NETHER)));
    }

    @Test
    void locateDisabledByConfigAndTheGlobalCooldownBetweenPlayers() throws InterruptedException {
        // The config line is passed in at start. A disabled locate answers with its own notice.
        TestGame game = ready(TestGame.startWithConfig(dir, "enableStructureLocate = false", "Dan", "Eve"), "Dan", "Eve");
        assertEquals("structure_locate_disabled", locateNotice(locate(game, "Dan", VILLAGE, OVERWORLD)));
        // The first game quits before a second one starts in the same directory with another
        // config line.
        game.game.quit();
        game = TestGame.startWithConfig(dir, "structureLocateGlobalCooldownSeconds = 1", "Dan", "Eve");
        assertTrue(locate(game, "Dan", VILLAGE, OVERWORLD).found());
        // The global cooldown spans players: Dan's locate starts it, so Eve is refused within the
        // same second.
        assertEquals("structure_locate_cooldown", locateNotice(locate(game, "Eve", VILLAGE, OVERWORLD)));
        // Sleeps just past the one-second global cooldown before the test ends.
        Thread.sleep(1100);
    }

    @Test
    void teleportToTheLocatedStartPaysTheFirstCost() {
        TestGame game = ready(TestGame.start(dir, "Tia", "Tom"), "Tia", "Tom");
        ServerPlayer tia = game.player("Tia");
        // Five XP levels. The first teleport to a located start costs one, leaving 4.
        tia.f_36078_ = 5;
        StructureLocateResultPacket found = locate(game, "Tia", VILLAGE, OVERWORLD);
        game.send("Tia", new TeleportToLocatedStructurePacket(found.structureId(), OVERWORLD, found.x(), found.z()));
        assertEquals("structure_teleported_with_cost", notice("Tia"));
        // Lands on the block centre, x + 0.5 and z + 0.5, at y 65.
        assertEquals(List.of(found.x() + 0.5, 65.0, found.z() + 0.5), List.of(tia.m_20185_(), tia.m_20186_(), tia.m_20189_()));
        assertEquals(4, tia.f_36078_);
        assertEquals(1, WaypointStore.getStructureUseCount(tia, OVERWORLD, found.structureId()));

        ServerPlayer tom = game.player("Tom");
        StructureLocateResultPacket target = locate(game, "Tom", VILLAGE, OVERWORLD);
        TeleportToLocatedStructurePacket go = new TeleportToLocatedStructurePacket(target.structureId(), OVERWORLD, target.x(), target.z());
        game.send("Tom", go);
        // Tom has no levels, so the teleport is refused and he stays at the spawn x of 0.5.
        assertEquals("structure_not_enough_xp", notice("Tom"));
        assertEquals(0.5, tom.m_20185_());
        tom.setCreative(true);
        // In creative the same packet goes through at no cost, with a different notice.
        game.send("Tom", go);
        assertEquals("structure_teleported", notice("Tom"));
        assertEquals(target.x() + 0.5, tom.m_20185_());
        assertEquals(0, tom.f_36078_);
    }

    @Test
    void randomTravelLandsFarAwayOnGroundButNotOverTheVoid() {
        TestGame game = ready(TestGame.start(dir, "Ray"), "Ray");
        ServerPlayer ray = game.player("Ray");
        game.send("Ray", new RandomStructureTravelPacket(OVERWORLD));
        assertEquals("structure_random_travel", notice("Ray"));
        // Random travel lands about 10000 blocks from the spawn point (0.5, 0.5), within 2 blocks,
        // on the ground at y 65.
        assertEquals(10_000, Math.hypot(ray.m_20185_() - 0.5, ray.m_20189_() - 0.5), 2);
        assertEquals(65.0, ray.m_20186_());

        game.command("Ray", "/mitsuha_unlock_dimensions");
        ray.m_264318_(game.server.m_129880_(Level.END), 0.5, 61, 0.5, Set.of(), 0, 0);
        // From the End's centre at y 61 no safe spot is found, so the notice says so and the
        // player stays where he was.
        game.send("Ray", new RandomStructureTravelPacket("minecraft:the_end"));
        assertEquals("structure_no_safe_spot", notice("Ray"));
        assertEquals(List.of(0.5, 61.0, 0.5), List.of(ray.m_20185_(), ray.m_20186_(), ray.m_20189_()));
    }

    @Test
    void operatorCommandsAndTheirCountsAreRefusedToOthers() {
        TestGame game = ready(TestGame.start(dir, "Ola", "Nia"), "Ola", "Nia");
        ServerPlayer ola = game.player("Ola");
        // The command returns its count: unlocking adds the nether and the end, two dimensions
        // besides the visited overworld.
        assertEquals(2, game.command("Ola", "/mitsuha_unlock_dimensions"));
        assertEquals("Unlocked 2 dimensions.", game.lastMessage("Ola"));
        ola.m_264318_(game.server.m_129880_(Level.NETHER), 0.5, 32, 0.5, Set.of(), 0, 0);
        // Locking from inside the nether takes away two dimensions and keeps only the one Ola
        // stands in.
        assertEquals(2, game.command("Ola", "/mitsuha_lock_dimensions"));
        assertEquals("Locked 2 dimensions.", game.lastMessage("Ola"));
        assertEquals(Set.of(NETHER), WaypointStore.getVisitedDimensions(ola));

        assertEquals(5, game.command("Ola", "/mitsuha_structure_cooldown 5"));
        assertEquals("Locate cooldown set to 5 seconds.", game.lastMessage("Ola"));
        game.command("Ola", "/mitsuha_structure_cooldown");
        assertEquals("Locate cooldown: 5 seconds.", game.lastMessage("Ola"));
        // Values above 600 are refused by the argument's range.
        game.command("Ola", "/mitsuha_structure_cooldown 601");
        assertEquals("601 is above 600", game.lastMessage("Ola"));
        // Set back to 0 so later steps and tests start without a cooldown.
        game.command("Ola", "/mitsuha_structure_cooldown 0");

        for (String command : List.of("/mitsuha_unlock_dimensions", "/mitsuha_lock_dimensions", "/mitsuha_structure_cooldown 9")) {
            // Nia lacks the permission: each command is unknown to her and returns 0. Her visited
            // set and the cooldown read afterwards show nothing changed.
            assertEquals(0, game.command("Nia", command));
            assertEquals("Unknown command: " + command.substring(1), game.lastMessage("Nia"));
        }
        assertEquals(Set.of(OVERWORLD), WaypointStore.getVisitedDimensions(game.player("Nia")));
        game.command("Ola", "/mitsuha_structure_cooldown");
        assertEquals("Locate cooldown: 0 seconds.", game.lastMessage("Ola"));
    }

    @Test
    void restartKeepsTheData() {
        TestGame game = ready(TestGame.start(dir, "Rae"), "Rae");
        ServerPlayer rae = game.player("Rae");
        // Three levels before a paid teleport leave 2, which must survive the restart.
        rae.f_36078_ = 3;
        game.command("Rae", "/mitsuha_unlock_dimensions");
        game.send("Rae", new SaveWaypointPacket("home", NETHER, 1, 40, 2));
        UUID home = WaypointStore.getWaypoints(rae).get(0).id();
        game.send("Rae", new UpdatePinnedStatePacket(List.of(NETHER), List.of(home)));
        game.send("Rae", new UpdateAutoAcceptRequestsPacket(true));
        // first is visited by teleporting there. second becomes the pending visit still open at
        // restart.
        StructureLocateResultPacket first = locate(game, "Rae", VILLAGE, OVERWORLD);
        game.send("Rae", new TeleportToLocatedStructurePacket(first.structureId(), OVERWORLD, first.x(), first.z()));
        StructureLocateResultPacket second = locate(game, "Rae", VILLAGE, OVERWORLD);

        game = game.restart("Rae");
        rae = game.player("Rae");
        // After restart: the position at the structure start and 2 levels are kept.
        assertEquals(List.of(first.x() + 0.5, 65.0, 2), List.of(rae.m_20185_(), rae.m_20186_(), rae.f_36078_));
        assertEquals("wayfarers_star:waypoint_talisman", game.server.curios(rae).get("head"));
        assertEquals(List.of(new WaypointRecord(home, "home", NETHER, 1, 40, 2)), WaypointStore.getWaypoints(rae));
        // The end is visited because of the unlock command.
        assertEquals(Set.of(OVERWORLD, NETHER, "minecraft:the_end"), WaypointStore.getVisitedDimensions(rae));
        assertEquals(List.of(NETHER), WaypointStore.getPinnedDimensions(rae));
        assertEquals(List.of(home), WaypointStore.getPinnedWaypoints(rae));
        assertTrue(WaypointStore.isAutoAcceptRequests(rae));
        assertEquals(List.of(new KnownStructurePosition(first.structureId(), OVERWORLD, first.x(), first.z())),
                WaypointStore.getKnownStructurePositions(rae, OVERWORLD, first.structureId()));
        assertEquals(new PendingStructureVisit(second.structureId(), OVERWORLD, second.x(), second.z()),
                WaypointStore.getPendingStructureVisit(rae));
        assertEquals(1, WaypointStore.getStructureUseCount(rae, OVERWORLD, first.structureId()));
    }

    @Test
    void dataUnderTheOlderNamesIsTakenOver() throws IOException {
        // Uma's data sits in three older places: a saved-data file under an older name, a gohome
        // saved-data file in another world folder, and gohome data in the player's persistent tag.
        WaypointRecord teleport = new WaypointRecord(UUID.randomUUID(), "old", OVERWORLD, 1, 65, 1);
        WaypointRecord gohome = new WaypointRecord(UUID.randomUUID(), "older", NETHER, 2, 40, 2);
        Path other = dir.resolve("other");
        writeStore(dir, "mitsuha_tools_teleport_waypoints", "Uma", teleport);
        writeStore(other, "gohome_waypoints", "Uma", gohome);
        CompoundTag legacy = new CompoundTag();
        legacy.m_128365_("waypoints", list(gohome.toTag()));
        legacy.m_128365_("visited_dimensions", list(StringTag.m_129297_(NETHER)));
        CompoundTag forgeData = new CompoundTag();
        forgeData.m_128365_("gohome", legacy);
        writePlayer(dir, "Uma", "persistent", forgeData);

        TestGame game = TestGame.start(dir, "Uma");
        // The old store's waypoint comes first, then the one taken from the persistent data, and
        // the nether is marked visited.
        assertEquals(List.of(teleport, gohome), WaypointStore.getWaypoints(game.player("Uma")));
        assertTrue(WaypointStore.getVisitedDimensions(game.player("Uma")).contains(NETHER));
        game = game.restart("Uma");
        // A restart reloads the same two waypoints; the older data is not added a second time.
        assertEquals(List.of(teleport, gohome), WaypointStore.getWaypoints(game.player("Uma")));
        game.game.quit();
        game = TestGame.start(other, "Uma");
        // The gohome saved-data file alone yields its one waypoint.
        assertEquals(List.of(gohome), WaypointStore.getWaypoints(game.player("Uma")));
    }

    @Test
    void probeJobStepsToAStartAndSkipsAKnownOne() {
        TestGame game = TestGame.start(dir, "Sam");
        ServerLevel level = game.server.m_129783_();
        List<Holder<Structure>> villages = List.of(structure(game, "village_plains"), structure(game, "village_desert"));
        // A probe from (0, 65, 0) over both village kinds, with no known starts.
        StructureProbeScheduler.StepResult first = probe(level, villages, List.of());
        // Shifting by 4 turns block coordinates into chunk coordinates, so x 100 becomes chunk 6.
        // The structure check must report a start in that chunk.
        ChunkPos chunk = new ChunkPos(first.foundPos().m_123341_() >> 4, first.foundPos().m_123343_() >> 4);
        assertEquals(StructureCheckResult.START_PRESENT,
                level.m_215010_().m_220473_(chunk, first.foundStructure().m_203334_(), false));

        String id = first.foundStructure().m_203543_().orElseThrow().m_135782_().toString();
        // Marking the first start as known makes the probe skip it and return another.
        StructureProbeScheduler.StepResult second = probe(level, villages,
                List.of(new KnownStructurePosition(id, OVERWORLD, first.foundPos().m_123341_(), first.foundPos().m_123343_())));
        assertNotNull(second.foundPos());
        assertNotEquals(first.foundPos(), second.foundPos());

        // Far from the world centre, the inner ring positions lie beyond the radius and the outer one beside origin is found.
        Holder<Structure> stronghold = structure(game, "stronghold");
        // The first placement of the stronghold, taken as concentric rings.
        StructurePlacement rings = level.m_7726_().m_255415_().m_255260_(stronghold).get(0);
        // Of the ring chunks that hold a start, reduce keeps the last one in the listed order.
        ChunkPos outer = level.m_7726_().m_255415_().m_255182_((ConcentricRingsStructurePlacement) rings).stream()
                .filter(c -> level.m_7726_().m_255415_().hasStart(c, stronghold.m_203334_()))
                .reduce((a, b) -> b).orElseThrow();
        // The radius is shrunk to 1000 blocks for this probe only. The finally block puts back
        // 10000 because the config field is static.
        StructureTeleportConfig.locateRadiusBlocks = 1000;
        try {
            // The origin lies 100 blocks east of that chunk's corner, so the start found must be
            // within 1000 blocks: squared distance below 1000000.
            BlockPos origin = new BlockPos((outer.f_45578_ << 4) + 100, 65, outer.f_45579_ << 4);
            BlockPos found = probe(level, List.of(stronghold), List.of(), origin).foundPos();
            assertNotNull(found);
            assertTrue(found.m_123331_(origin) < 1000 * 1000);
        } finally {
            StructureTeleportConfig.locateRadiusBlocks = 10000;
        }
    }

    private static StructureProbeScheduler.StepResult probe(ServerLevel level, List<Holder<Structure>> structures,
                                                            List<KnownStructurePosition> known) {
        return probe(level, structures, known, new BlockPos(0, 65, 0));
    }

    private static StructureProbeScheduler.StepResult probe(ServerLevel level, List<Holder<Structure>> structures,
                                                            List<KnownStructurePosition> known, BlockPos origin) {
        // A job is stepped until its result says done. The last result holds the position and
        // structure found.
        StructureProbeScheduler.ProbeJob job = StructureProbeScheduler.createJob(level, structures, origin, known);
        StructureProbeScheduler.StepResult result = job.step();
        while (!result.done()) {
            result = job.step();
        }
        return result;
    }

    @Test
    void talismanOutsideTheHeadSlotRefusesWithOnlyTheRedMessage() {
        TestGame game = TestGame.start(dir, "Hal");
        // The bracelet slot is not the head slot, so the request is refused with one red
        // action-bar line and no packet reaches the client.
        game.equip("Hal", "bracelet");
        game.send("Hal", new RequestOpenWaypointScreenPacket());
        ServerPlayer hal = game.player("Hal");
        assertEquals(1, hal.messages.size());
        assertEquals("Wear the talisman in a head slot.", game.lastMessage("Hal"));
        assertTrue(hal.messages.get(0).actionBar());
        assertEquals(ChatFormatting.RED, hal.messages.get(0).text().getStyle().color());
        assertTrue(TestGame.RECEIVED.isEmpty());
        game.equip("Hal", "head");
        game.send("Hal", new RequestOpenWaypointScreenPacket());
        assertNotNull(TestGame.received("Hal", OpenWaypointScreenPacket.class));
    }

    @Test
    void safeSpotInTheNetherIsUnderItsCeiling() {
        TestGame game = ready(TestGame.start(dir, "Nel"), "Nel");
        ServerPlayer nel = game.player("Nel");
        // Creative skips the XP cost, so the teleport is not refused for lack of levels.
        nel.setCreative(true);
        game.command("Nel", "/mitsuha_unlock_dimensions");
        StructureLocateResultPacket fortress = locate(game, "Nel", "minecraft:fortress", NETHER);
        assertTrue(fortress.found());
        game.send("Nel", new TeleportToLocatedStructurePacket(fortress.structureId(), NETHER, fortress.x(), fortress.z()));
        assertEquals(NETHER, dimension(nel));
        // The nether arrival height is 32, below the ceiling rather than on top of it.
        assertEquals(32.0, nel.m_20186_());
    }
}
