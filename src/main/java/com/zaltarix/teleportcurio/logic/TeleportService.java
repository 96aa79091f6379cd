/*
 * Serves the waypoint screen and the structure features on the server. It packs the screen state
 * for a client and saves, renames, deletes and teleports to waypoints. It also runs
 * player-to-player teleport requests with a timeout, locates structures and later teleports to
 * them, and sends a player a fixed distance in a random direction. Lasting per-player data lives
 * in WaypointStore, while short-lived state (pending requests, located targets, cooldowns, locks,
 * last travel direction) sits in static maps keyed by player UUID. Structure travel takes two
 * calls: locateStructure records a PendingStructureTarget, and teleportToLocatedStructure proceeds
 * only when the client echoes the same dimension, structure and x/z.
 */
package com.zaltarix.teleportcurio.logic;

import com.zaltarix.teleportcurio.StructureTeleportConfig;
import com.zaltarix.teleportcurio.data.KnownStructurePosition;
import com.zaltarix.teleportcurio.data.PendingStructureVisit;
import com.zaltarix.teleportcurio.data.StructureEntry;
import com.zaltarix.teleportcurio.data.WaypointRecord;
import com.zaltarix.teleportcurio.data.WaypointStore;
import com.zaltarix.teleportcurio.network.ModNetwork;
import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.ScreenNoticePacket;
import com.zaltarix.teleportcurio.network.packets.StructureLocateResultPacket;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.network.PacketDistributor;

// 服务层：执行存档点传送、玩家互传、结构定位与结构传送、随机远行等逻辑。
public final class TeleportService {
    // 玩家之间传送请求默认 60 秒超时，超过后就不允许再接受。
    private static final long REQUEST_TIMEOUT_MS = 60_000L;
    /**
     * Blocks added along the unit direction vector by randomStructureTravel; with direction (0.6,
     * 0.8) a player at x=100, z=0 aims for x=6100, z=8000 before the landing search.
     */
    private static final int STRUCTURE_TRAVEL_DISTANCE = 10_000;
    /**
     * A found structure counts as already visited when it lies within this many horizontal blocks
     * of a remembered position; isKnownStructure compares squares, so the limit is 1,048,576.
     */
    private static final int KNOWN_STRUCTURE_RADIUS = 1024;
    /**
     * Horizontal radius around a pending target inside which isPlayerNearPendingStructure treats
     * the player as having reached it.
     */
    private static final int PENDING_STRUCTURE_VISIT_RADIUS = 256;
    /**
     * Duration written into STRUCTURE_TELEPORT_LOCKS after a structure teleport;
     * isStructureTeleportLocked refuses further structure teleports until it has passed.
     */
    private static final long STRUCTURE_TELEPORT_LOCK_MS = 10_000L;
    /**
     * Starting value of the per-player locate cooldown; setStructureLocateCooldownSeconds can
     * replace it at runtime.
     */
    private static final long DEFAULT_STRUCTURE_LOCATE_COOLDOWN_MS = 8_000L;

    /**
     * Keyed by requester UUID, so a new request from the same requester overwrites the older one,
     * whichever target it named.
     */
    private static final Map<UUID, PendingTeleportRequest> PENDING_REQUESTS = new HashMap<>();
    /**
     * In-memory copy of each player's located structure; when it is missing, callers rebuild it
     * from WaypointStore's pending visit with y set to 0.
     */
    private static final Map<UUID, PendingStructureTarget> PENDING_STRUCTURE_TARGETS = new HashMap<>();
    /**
     * Earliest wall-clock millis at which each player may start another locate; written only after
     * a successful locate.
     */
    private static final Map<UUID, Long> STRUCTURE_LOCATE_COOLDOWNS = new HashMap<>();
    /**
     * Wall-clock millis until which each player's structure teleports are refused;
     * isStructureTeleportLocked removes stale entries when it reads them.
     */
    private static final Map<UUID, Long> STRUCTURE_TELEPORT_LOCKS = new HashMap<>();
    /**
     * Last direction chosen per player, read by nextRandomDirection to avoid heading back the way
     * the player came.
     */
    private static final Map<UUID, Direction> LAST_RANDOM_DIRECTIONS = new HashMap<>();
    /**
     * Players whose locate call is in progress; Set.add returns false for a second entry, which is
     * how repeat requests are rejected.
     */
    private static final Set<UUID> STRUCTURE_LOCATE_RUNNING = new HashSet<>();
    private static final Random RANDOM = new Random();
    /**
     * Per-player cooldown in ms; a value of 0 makes the per-player check always pass.
     */
    private static long structureLocateCooldownMs = DEFAULT_STRUCTURE_LOCATE_COOLDOWN_MS;
    // 全局定位锁与全局冷却：同一时间只允许一个玩家进行结构定位。
    private static UUID globalStructureLocatePlayer;
    /**
     * Millis timestamp before which no player may start a locate; set when a locate ends while its
     * player still holds the global slot.
     */
    private static long globalStructureLocateCooldownUntil;

    /**
     * Holds only static members and is never instantiated.
     */
    private TeleportService() {
    }

    // 把当前 UI 需要的所有数据一次性打包发给客户端。
    public static void sendScreenData(ServerPlayer player) {
        // The server is taken from the player, so every list below comes from that same server.
        MinecraftServer server = player.f_8924_;
        // Dimension id as a resource-location string; every dimension comparison in this class
        // uses this same string form.
        String currentDimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Marking happens before the visited list is read below, so that list can include the
        // dimension the player stands in.
        WaypointStore.markDimensionVisited(player, currentDimension);
        // 发送服务器全部维度列表，另附玩家已访问的维度。
        List<String> dimensions = server.m_129784_().stream()
                .map(ResourceKey::m_135782_)
                .map(ResourceLocation::toString)
                .sorted(Comparator.naturalOrder())
                .toList();
        // Argument order must match the OpenWaypointScreenPacket constructor; the visited
        // dimensions are copied into a new list and the dimension list is sorted in natural order.
        OpenWaypointScreenPacket packet = new OpenWaypointScreenPacket(
                dimensions,
                new ArrayList<>(WaypointStore.getVisitedDimensions(player)),
                currentDimension,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                WaypointStore.getWaypoints(player),
                // 玩家列表里排除自己，避免自己把自己当成传送目标。
                server.m_6846_().m_11314_().stream()
                        .map(serverPlayer -> serverPlayer.m_36316_().getName())
                        .filter(name -> !name.equals(player.m_36316_().getName()))
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .toList(),
                WaypointStore.isAutoAcceptRequests(player),
                WaypointStore.getPinnedDimensions(player),
                WaypointStore.getPinnedWaypoints(player),
                getAvailableStructures(server)
        );
        // Sent only to this player.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    // 用给定的维度和坐标保存新的存档点。
    public static boolean saveWaypoint(ServerPlayer player, String note, String dimensionId, double x, double y, double z) {
        // Saving is refused for dimensions the player has not visited; screen data is resent so
        // the client view matches the server.
        if (!WaypointStore.getVisitedDimensions(player).contains(dimensionId)) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_dimension_locked");
            sendScreenData(player);
            return false;
        }
        // NaN or infinite coordinates are rejected with no notice, only a screen refresh.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            sendScreenData(player);
            return false;
        }
        // Each waypoint gets a fresh random UUID, which later client requests such as teleport,
        // delete and rename use to address it.
        WaypointStore.addWaypoint(player, new WaypointRecord(UUID.randomUUID(), note, dimensionId, x, y, z));
        sendScreenData(player);
        return true;
    }

    // 删除指定存档点，删除失败时给玩家一个明确提示。
    public static void deleteWaypoint(ServerPlayer player, UUID waypointId) {
        // removeWaypoint returns false when nothing matched; the screen is refreshed either way.
        if (!WaypointStore.removeWaypoint(player, waypointId)) {
            player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.delete_missing")
                    .m_130940_(ChatFormatting.RED), true);
        }
        sendScreenData(player);
    }

    /**
     * Renames a waypoint by id; a missing id shows the teleport_missing message, then the screen
     * is refreshed.
     */
    public static void updateWaypointNote(ServerPlayer player, UUID waypointId, String note) {
        if (!WaypointStore.updateWaypointNote(player, waypointId, note)) {
            player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.teleport_missing")
                    .m_130940_(ChatFormatting.RED), true);
        }
        sendScreenData(player);
    }

    // 真正执行传送：客户端只发 waypoint id，具体坐标以服务器存档为准。
    public static void teleport(ServerPlayer player, UUID waypointId) {
        // Looks the id up in the server's own waypoint list, and the first match wins, so a client
        // cannot supply coordinates.
        WaypointRecord target = WaypointStore.getWaypoints(player).stream()
                .filter(entry -> entry.id().equals(waypointId))
                .findFirst()
                .orElse(null);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.teleport_missing")
                    .m_130940_(ChatFormatting.RED), true);
            sendScreenData(player);
            return;
        }

        // A waypoint may name a dimension that no longer resolves on this server, in which case
        // the player is not moved.
        ServerLevel level = resolveLevel(player.f_8924_, target.dimensionId());
        if (level == null) {
            player.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.dimension_missing")
                    .m_130940_(ChatFormatting.RED), true);
            sendScreenData(player);
            return;
        }

        // m_8127_ is called before the m_264318_ call here, as in every other teleport path in
        // this class; no screen refresh follows a successful waypoint teleport.
        player.m_8127_();
        // The stored coordinates are passed with an empty Set.of() and the player's own m_146908_
        // and m_146909_ values, unchanged.
        player.m_264318_(level, target.x(), target.y(), target.z(), Set.of(), player.m_146908_(), player.m_146909_());
        player.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.teleported", target.note())
                .m_130940_(ChatFormatting.GOLD), true);
    }

    // 结构定位不移动玩家，只记录待访问的结构坐标并把结果发回客户端。
    public static void locateStructure(ServerPlayer player, String dimensionId, String structureId, long requestId) {
        // Checks run in this order: config switch, dimension access, pending-target handling,
        // global lock, global cooldown, per-player running flag, per-player cooldown. The first
        // one that fails answers the client and returns.
        if (!StructureTeleportConfig.enableLocate) {
            sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                    "message.mitsuha_tools_teleport.structure_locate_disabled");
            return;
        }
        if (!WaypointStore.getVisitedDimensions(player).contains(dimensionId)) {
            sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                    "message.mitsuha_tools_teleport.structure_dimension_locked");
            return;
        }
        // The in-memory target is preferred; when only WaypointStore's copy exists, it is rebuilt
        // without a y.
        PendingStructureTarget pendingTarget = PENDING_STRUCTURE_TARGETS.get(player.m_20148_());
        if (pendingTarget == null) {
            PendingStructureVisit pendingVisit = WaypointStore.getPendingStructureVisit(player);
            if (pendingVisit != null) {
                pendingTarget = new PendingStructureTarget(
                        pendingVisit.structureId(),
                        pendingVisit.dimensionId(),
                        pendingVisit.x(),
                        0,
                        pendingVisit.z()
                );
            }
        }

        // A request for the same structure in the same dimension either resends the pending target
        // (player not near it yet) or settles it as visited and searches for the next one; any
        // other request discards the old target.
        if (pendingTarget != null) {
            if (pendingTarget.dimensionId().equals(dimensionId) && pendingTarget.structureId().equals(structureId)) {
                // While the player is not near, the old coordinates come back with found=true and
                // a notice, so repeated clicks do not move the target.
                if (!isPlayerNearPendingStructure(player, pendingTarget)) {
                    sendStructureLocateResult(player, requestId, structureId, dimensionId,
                            true, pendingTarget.x(), pendingTarget.z(),
                            "message.mitsuha_tools_teleport.structure_not_visited_next");
                    return;
                }

                // Settling records the position as known and raises the use count, so the search
                // below skips this structure.
                settlePendingStructureVisit(player, pendingTarget);
                PENDING_STRUCTURE_TARGETS.remove(player.m_20148_());
            } else {
                PENDING_STRUCTURE_TARGETS.remove(player.m_20148_());
                // 换了目标结构时丢弃旧的待访问记录。
                WaypointStore.clearPendingStructureVisit(player);
            }
        }
        // One timestamp serves both cooldown checks, and the per-player cooldown written at the
        // end is measured from it.
        long now = System.currentTimeMillis();
        // 结构定位会消耗大量资源，一次只允许一个玩家定位，其余玩家只能等待。
        if (globalStructureLocatePlayer != null && !globalStructureLocatePlayer.equals(player.m_20148_())) {
            sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                    "message.mitsuha_tools_teleport.structure_locating_global");
            return;
        }
        // The global cooldown applies to every player, including the one whose locate just
        // finished.
        if (now < globalStructureLocateCooldownUntil) {
            sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                    "message.mitsuha_tools_teleport.structure_locate_cooldown");
            return;
        }
        // 防止同一个玩家连续点击多次定位，造成结构搜索队列堆积。
        if (!STRUCTURE_LOCATE_RUNNING.add(player.m_20148_())) {
            sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                    "message.mitsuha_tools_teleport.structure_locating");
            return;
        }
        // The global slot is claimed only after all the early returns above, so the finally block
        // runs only for a claimed slot.
        globalStructureLocatePlayer = player.m_20148_();
        // Every exit from here passes the finally block, which clears the running flag and, if
        // this player still holds the slot, releases it and starts the global cooldown.
        try {
            long nextAllowed = STRUCTURE_LOCATE_COOLDOWNS.getOrDefault(player.m_20148_(), 0L);
            if (now < nextAllowed) {
                sendStructureLocateNotice(player, requestId, structureId, dimensionId,
                        "message.mitsuha_tools_teleport.structure_locate_cooldown");
                // finishStructureLocate(false) releases the global slot first, so the finally
                // block no longer sees this player as holder and starts no global cooldown; only
                // the not-found and found paths start it.
                finishStructureLocate(player, false);
                return;
            }

            ServerLevel level = resolveLevel(player.f_8924_, dimensionId);
            // A null from m_135820_ is handled the same way as a dimension that does not resolve
            // to a level.
            ResourceLocation structureLocation = ResourceLocation.m_135820_(structureId);
            if (level == null || structureLocation == null) {
                sendStructureLocateResult(player, requestId, structureId, dimensionId, false, 0, 0);
                finishStructureLocate(player, false);
                return;
            }

            // 通过注册表通用键定位结构，避免把逻辑写死到具体原版结构类型上。
            Optional<Holder.Reference<Structure>> holder = player.f_8924_.m_206579_()
                    .m_175515_(Registries.f_256944_)
                    .m_203636_(ResourceKey.m_135785_(Registries.f_256944_, structureLocation));
            if (holder.isEmpty()) {
                // 结构注册表里找不到定义时，不继续占用服务器资源进行搜索。
                sendStructureLocateResult(player, requestId, structureId, dimensionId, false, 0, 0);
                finishStructureLocate(player, false);
                return;
            }

            // 同维度用玩家所在方块坐标；其他维度按玩家当前坐标取整作为搜索起点。
            BlockPos origin = dimensionId.equals(player.m_9236_().m_46472_().m_135782_().toString())
                    ? player.m_20183_()
                    : new BlockPos(Mth.m_14107_(player.m_20185_()),
                    Mth.m_14107_(player.m_20186_()),
                    Mth.m_14107_(player.m_20189_()));
            // The search covers every structure that shares a structure set with the selection, so
            // locating one structure can return a sibling from the same set.
            List<Holder<Structure>> searchGroup = getStructureSearchGroup(level, holder.get());
            // 玩家已访问过的同簇结构位置会被排除在结果之外。
            List<KnownStructurePosition> knownStructures = getKnownStructurePositions(player, dimensionId, searchGroup);
            // A result is accepted only inside the locate radius of origin and more than
            // KNOWN_STRUCTURE_RADIUS from every known position.
            Pair<BlockPos, Holder<Structure>> found = findUnvisitedStructure(level, searchGroup, origin, knownStructures);
            // When nothing is found, the stale target is dropped and no per-player cooldown is
            // recorded, but the finally block still starts the global cooldown.
            if (found == null) {
                PENDING_STRUCTURE_TARGETS.remove(player.m_20148_());
                sendStructureLocateResult(player, requestId, structureId, dimensionId, false, 0, 0);
                return;
            }

            BlockPos pos = found.getFirst();
            // The reported id is the structure actually found, falling back to the requested id
            // when its holder has no key.
            String foundStructureId = getStructureId(found.getSecond(), structureId);
            // The target is kept in memory with its y and in WaypointStore with only x and z, so
            // the stored copy is later rebuilt with y 0.
            PENDING_STRUCTURE_TARGETS.put(player.m_20148_(),
                    new PendingStructureTarget(foundStructureId, dimensionId, pos.m_123341_(), pos.m_123342_(),
                            pos.m_123343_()));
            WaypointStore.setPendingStructureVisit(player, dimensionId, foundStructureId, pos.m_123341_(),
                    pos.m_123343_());
            sendStructureLocateResult(player, requestId, foundStructureId, dimensionId, true, pos.m_123341_(),
                    pos.m_123343_());
            // Set only after a successful locate; for example now=1,000,000 with the default 8,000
            // ms gives a next allowed time of 1,008,000.
            STRUCTURE_LOCATE_COOLDOWNS.put(player.m_20148_(), now + structureLocateCooldownMs);
        } finally {
            STRUCTURE_LOCATE_RUNNING.remove(player.m_20148_());
            if (player.m_20148_().equals(globalStructureLocatePlayer)) {
                globalStructureLocatePlayer = null;
                globalStructureLocateCooldownUntil = System.currentTimeMillis()
                        + StructureTeleportConfig.getLocateGlobalCooldownMs();
            }
        }
    }

    /**
     * Removes running flags whose UUID m_11259_ does not find in the player list;
     * globalStructureLocatePlayer is left untouched here.
     */
    public static void tickStructureLocateJobs(MinecraftServer server) {
        // 同步 vanilla 结构查找完成后就自然结束；这里仅清理下线玩家遗留的运行标记。
        STRUCTURE_LOCATE_RUNNING.removeIf(playerId -> server.m_6846_().m_11259_(playerId) == null);
    }

    // 基于玩家刚刚定位到的结构，把他瞬移到附近的安全落点。
    public static void teleportToLocatedStructure(ServerPlayer player, String requestedDimensionId, String requestedStructureId,
                                                  int requestedX, int requestedZ) {
        // Uses the same lookup as locateStructure, memory first and then the store, but this
        // method also caches the rebuilt target in PENDING_STRUCTURE_TARGETS.
        PendingStructureTarget target = PENDING_STRUCTURE_TARGETS.get(player.m_20148_());
        if (target == null) {
            PendingStructureVisit pendingVisit = WaypointStore.getPendingStructureVisit(player);
            if (pendingVisit != null) {
                target = new PendingStructureTarget(pendingVisit.structureId(), pendingVisit.dimensionId(),
                        pendingVisit.x(), 0, pendingVisit.z());
                PENDING_STRUCTURE_TARGETS.put(player.m_20148_(), target);
            }
        }
        if (target == null) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_no_located_target");
            return;
        }
        // The client must echo exactly the located dimension, structure id and x/z; any mismatch,
        // such as a button left over from an older locate, is refused.
        if (!target.dimensionId().equals(requestedDimensionId)
                || !target.structureId().equals(requestedStructureId)
                || target.x() != requestedX
                || target.z() != requestedZ) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_no_located_target");
            return;
        }
        if (isStructureTeleportLocked(player)) {
            // 传送后短时间内锁定，避免玩家连续触发结构传送。
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_teleport_loading");
            return;
        }
        // 再次检查维度授权，避免 UI 打开后权限发生变化。
        if (!WaypointStore.getVisitedDimensions(player).contains(target.dimensionId())) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_dimension_locked");
            return;
        }

        ServerLevel level = resolveLevel(player.f_8924_, target.dimensionId());
        if (level == null) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.dimension_missing");
            return;
        }

        // The preferred landing height comes from getPreferredStructureTeleportY, and the search
        // spreads outward in rings from the structure's x/z.
        BlockPos safePos = findSafeTeleportPosition(level, target.x(), getPreferredStructureTeleportY(player, level, target), target.z());
        if (safePos == null) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_no_safe_spot");
            return;
        }

        // The cost depends on how often this structure id in this dimension has been used; the
        // count is read here, before it is incremented below.
        int cost = StructureTeleportConfig.getCostForUse(
                WaypointStore.getStructureUseCount(player, target.dimensionId(), target.structureId()));
        // Players for whom m_7500_ is true skip both this check and the charge; otherwise f_36078_
        // must be at least the cost.
        if (cost > 0 && !player.m_7500_() && player.f_36078_ < cost) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_not_enough_xp");
            return;
        }

        // The lock is set before the move, and no step from here to the end of the method returns
        // early.
        STRUCTURE_TELEPORT_LOCKS.put(player.m_20148_(), System.currentTimeMillis() + STRUCTURE_TELEPORT_LOCK_MS);
        if (cost > 0 && !player.m_7500_()) {
            // The charge is made by passing -cost to m_6749_.
            player.m_6749_(-cost);
        }
        player.m_8127_();
        player.m_264318_(level, safePos.m_123341_() + 0.5D, safePos.m_123342_(), safePos.m_123343_() + 0.5D, Set.of(),
                player.m_146908_(), player.m_146909_());
        // After the move, the dimension is marked visited, the structure is remembered so later
        // locates skip it, its use count rises, and both copies of the pending target are cleared.
        WaypointStore.markDimensionVisited(player, target.dimensionId());
        WaypointStore.rememberStructurePosition(player, target.dimensionId(), target.structureId(),
                target.x(), target.z());
        WaypointStore.incrementStructureUseCount(player, target.dimensionId(), target.structureId());
        WaypointStore.clearPendingStructureVisit(player);
        PENDING_STRUCTURE_TARGETS.remove(player.m_20148_());
        // The message is chosen with the same cost and m_7500_ test as the charge.
        sendScreenNotice(player, cost > 0 && !player.m_7500_()
                ? "message.mitsuha_tools_teleport.structure_teleported_with_cost"
                : "message.mitsuha_tools_teleport.structure_teleported");
    }

    // 朝随机方向远行固定距离，连续使用时尽量避免与上一次方向大致相反。
    public static void randomStructureTravel(ServerPlayer player, String dimensionId) {
        if (!WaypointStore.getVisitedDimensions(player).contains(dimensionId)) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_dimension_locked");
            return;
        }

        ServerLevel level = resolveLevel(player.f_8924_, dimensionId);
        if (level == null) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.dimension_missing");
            return;
        }

        // Direction is a unit vector, so the horizontal distance is exactly
        // STRUCTURE_TRAVEL_DISTANCE blocks before the landing search adjusts it.
        Direction direction = nextRandomDirection(player.m_20148_());
        // The offset starts from the player's current x/z even when dimensionId names another
        // dimension; coordinates are not scaled between dimensions.
        double x = player.m_20185_() + direction.x * STRUCTURE_TRAVEL_DISTANCE;
        double z = player.m_20189_() + direction.z * STRUCTURE_TRAVEL_DISTANCE;
        // The current y is the preferred landing height; no cost, lock or cooldown applies to
        // random travel.
        BlockPos safePos = findSafeTeleportPosition(level, x, player.m_20186_(), z);
        if (safePos == null) {
            sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_no_safe_spot");
            return;
        }

        player.m_8127_();
        player.m_264318_(level, safePos.m_123341_() + 0.5D, safePos.m_123342_(), safePos.m_123343_() + 0.5D, Set.of(),
                player.m_146908_(), player.m_146909_());
        WaypointStore.markDimensionVisited(player, dimensionId);
        sendScreenNotice(player, "message.mitsuha_tools_teleport.structure_random_travel");
    }

    // 发起传送请求时，如果目标开启了自动接受，就跳过邀请流程直接瞬移。
    public static void requestTeleportToPlayer(ServerPlayer requester, String targetName) {
        // Looks the player up by name in the player list; a missing player produces player_offline
        // and a screen refresh.
        ServerPlayer target = requester.f_8924_.m_6846_().m_11255_(targetName);
        if (target == null) {
            requester.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.player_offline", targetName)
                    .m_130940_(ChatFormatting.RED), true);
            sendScreenData(requester);
            return;
        }
        // Requests to oneself are refused; the screen's player list already leaves out the
        // player's own name.
        if (target.m_20148_().equals(requester.m_20148_())) {
            requester.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.player_self")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // With auto-accept, the requester is moved straight to the target's current level and
        // position, and no pending request is stored.
        if (WaypointStore.isAutoAcceptRequests(target)) {
            requester.m_8127_();
            requester.m_264318_((ServerLevel) target.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), Set.of(), requester.m_146908_(), requester.m_146909_());
            requester.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_accepted_requester", target.m_36316_().getName())
                    .m_130940_(ChatFormatting.GREEN), false);
            target.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_accepted_target", requester.m_36316_().getName())
                    .m_130940_(ChatFormatting.GREEN), false);
            return;
        }
        // expiresAt is absolute: a request made at 1,000,000 ms is refused after 1,060,000 ms.
        PendingTeleportRequest pending = new PendingTeleportRequest(
                requester.m_20148_(),
                target.m_20148_(),
                System.currentTimeMillis() + REQUEST_TIMEOUT_MS
        );
        PENDING_REQUESTS.put(requester.m_20148_(), pending);
        requester.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_sent", target.m_36316_().getName())
                .m_130940_(ChatFormatting.GOLD), false);

        // Both buttons run commands that carry the requester's UUID, which
        // respondToTeleportRequest uses as the key into PENDING_REQUESTS.
        MutableComponent accept = Component.m_237115_("message.mitsuha_tools_teleport.tpa_accept")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mitsuha_tpa_accept " + requester.m_20148_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("message.mitsuha_tools_teleport.tpa_accept_hover"))));
        MutableComponent reject = Component.m_237115_("message.mitsuha_tools_teleport.tpa_reject")
                .m_130948_(Style.f_131099_.m_131140_(ChatFormatting.RED)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mitsuha_tpa_reject " + requester.m_20148_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("message.mitsuha_tools_teleport.tpa_reject_hover"))));
        // The target's line is the translated request text, a space, the accept part, a space,
        // then the reject part.
        target.m_213846_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_request", requester.m_36316_().getName())
                .m_130946_(" ")
                .m_7220_(accept)
                .m_130946_(" ")
                .m_7220_(reject));
    }

    /**
     * The request must exist, name this player as its target and not be past expiresAt; otherwise
     * both sides, if online, get tpa_expired and the entry stays in the map.
     */
    public static void respondToTeleportRequest(ServerPlayer target, UUID requesterId, boolean accepted) {
        PendingTeleportRequest pending = PENDING_REQUESTS.get(requesterId);
        ServerPlayer requester = target.f_8924_.m_6846_().m_11259_(requesterId);
        if (pending == null || !pending.targetId().equals(target.m_20148_()) || System.currentTimeMillis() > pending.expiresAt()) {
            target.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.tpa_expired")
                    .m_130940_(ChatFormatting.RED), false);
            if (requester != null) {
                requester.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.tpa_expired")
                        .m_130940_(ChatFormatting.RED), false);
            }
            return;
        }
        // A valid request is removed before the other checks, so a reject, an offline requester or
        // a teleport all end it.
        PENDING_REQUESTS.remove(requesterId);
        if (requester == null) {
            target.m_5661_(Component.m_237115_("message.mitsuha_tools_teleport.tpa_requester_offline")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        if (!accepted) {
            target.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_rejected_target", requester.m_36316_().getName())
                    .m_130940_(ChatFormatting.RED), false);
            requester.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_rejected_requester", target.m_36316_().getName())
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }

        // The requester goes to where the target stands at acceptance time, not where the target
        // was when the request was sent.
        requester.m_8127_();
        requester.m_264318_((ServerLevel) target.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), Set.of(), requester.m_146908_(), requester.m_146909_());
        requester.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_accepted_requester", target.m_36316_().getName())
                .m_130940_(ChatFormatting.GREEN), false);
        target.m_5661_(Component.m_237110_("message.mitsuha_tools_teleport.tpa_accepted_target", requester.m_36316_().getName())
                .m_130940_(ChatFormatting.GREEN), false);
    }

    // 部分命令会接受维度参数，这里统一做一次合法性检查。
    public static boolean isKnownDimension(ServerPlayer player, String dimensionId) {
        // Accepts any id that resolves to a level, whether or not the player has visited it.
        return resolveLevel(player.f_8924_, dimensionId) != null;
    }

    // 把服务器所有维度都标记为该玩家已访问。
    public static int unlockAllDimensions(ServerPlayer player) {
        // The list is unsorted; the method returns whatever markDimensionsVisited returns.
        List<String> dimensions = player.f_8924_.m_129784_().stream()
                .map(ResourceKey::m_135782_)
                .map(ResourceLocation::toString)
                .toList();
        return WaypointStore.markDimensionsVisited(player, dimensions);
    }

    // 移除除当前所在维度外的所有已授权维度，并清理该玩家的结构定位残留状态。
    public static int lockAllDimensionsExceptCurrent(ServerPlayer player) {
        // The current dimension is kept so the player keeps access where they stand.
        String currentDimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Clears in-memory locate and teleport state for this player; the per-player locate
        // cooldown and the global cooldown are left as they are.
        PENDING_STRUCTURE_TARGETS.remove(player.m_20148_());
        STRUCTURE_LOCATE_RUNNING.remove(player.m_20148_());
        STRUCTURE_TELEPORT_LOCKS.remove(player.m_20148_());
        // Releases the global slot without starting the global cooldown.
        if (player.m_20148_().equals(globalStructureLocatePlayer)) {
            globalStructureLocatePlayer = null;
        }
        return WaypointStore.lockDimensionsExcept(player, currentDimension);
    }

    public static void setAutoAcceptRequests(ServerPlayer player, boolean autoAccept) {
        WaypointStore.setAutoAcceptRequests(player, autoAccept);
        sendScreenData(player);
    }

    /**
     * Stores the pinned state without resending screen data.
     */
    public static void setPinnedState(ServerPlayer player, List<String> pinnedDimensions, List<UUID> pinnedWaypoints) {
        WaypointStore.setPinnedState(player, pinnedDimensions, pinnedWaypoints);
    }

    // 结构定位冷却只保存在运行时内存中。
    public static long getStructureLocateCooldownSeconds() {
        // Integer division: 8,500 ms would read as 8 s, though the setter only ever stores whole
        // seconds.
        return structureLocateCooldownMs / 1000L;
    }

    public static long setStructureLocateCooldownSeconds(long seconds) {
        // Negative input becomes 0, which turns off the per-player cooldown; for example 15 gives
        // 15,000 ms.
        structureLocateCooldownMs = Math.max(0L, seconds) * 1000L;
        // 修改冷却后清理旧记录，避免玩家被旧冷却时间卡住。
        STRUCTURE_LOCATE_COOLDOWNS.clear();
        return getStructureLocateCooldownSeconds();
    }

    // 遍历服务器所有维度中可能生成的结构条目，供 UI 做选择列表。
    private static List<StructureEntry> getAvailableStructures(MinecraftServer server) {
        // Result order is dimensions by id string, then structure sets and their entries in the
        // order the level provides them.
        List<StructureEntry> structures = new ArrayList<>();
        Set<String> seen = new HashSet<>();

        server.m_129784_().stream().sorted(Comparator.comparing(key -> key.m_135782_().toString())).forEach(key -> {
            ServerLevel level = server.m_129880_(key);
            if (level == null) {
                return;
            }

            String dimensionId = key.m_135782_().toString();
            // These are the biomes the dimension's biome source can produce; a structure is listed
            // only if its allowed biomes overlap them.
            Set<Holder<Biome>> possibleBiomes = level.m_7726_().m_8481_().m_62218_().m_207840_();
            for (Holder<StructureSet> setHolder : level.m_7726_().m_255415_().m_255252_()) {
                for (StructureSet.StructureSelectionEntry entry : setHolder.m_203334_().f_210003_()) {
                    if (!hasPossibleBiome(entry.f_210026_().m_203334_(), possibleBiomes)) {
                        continue;
                    }
                    // Entries whose holder has no registry key are skipped.
                    entry.f_210026_().m_203543_().ifPresent(structureKey -> {
                        String structureId = structureKey.m_135782_().toString();
                        // 同一维度内按结构资源位去重，避免多个结构集重复注册的结构在 UI 中出现多份。
                        String unique = dimensionId + "|" + structureId;
                        if (seen.add(unique)) {
                            structures.add(new StructureEntry(structureId, dimensionId));
                        }
                    });
                }
            }
        });

        return structures;
    }

    // 把与所选结构同属一个结构集的全部结构按资源位去重后作为搜索候选。
    private static List<Holder<Structure>> getStructureSearchGroup(ServerLevel level, Holder<Structure> selected) {
        // Keyed by id so that a structure found in several matching sets appears once; because it
        // is a HashMap, candidate order is unspecified.
        Map<String, Holder<Structure>> grouped = new HashMap<>();
        for (Holder<StructureSet> setHolder : level.m_7726_().m_255415_().m_255252_()) {
            // A set contributes only if one of its entries is the selected structure.
            boolean containsSelected = setHolder.m_203334_().f_210003_().stream()
                    .anyMatch(entry -> isSameStructure(entry.f_210026_(), selected));
            if (!containsSelected) {
                continue;
            }
            for (StructureSet.StructureSelectionEntry entry : setHolder.m_203334_().f_210003_()) {
                String structureId = getStructureId(entry.f_210026_(), null);
                if (structureId != null) {
                    grouped.putIfAbsent(structureId, entry.f_210026_());
                }
            }
        }
        // When no set in this level contains the selection, the search uses the selected structure
        // alone, or nothing if it has no key.
        if (grouped.isEmpty()) {
            String selectedId = getStructureId(selected, null);
            if (selectedId != null) {
                grouped.put(selectedId, selected);
            }
        }
        return new ArrayList<>(grouped.values());
    }

    // 汇总同簇各结构中玩家已访问过的位置。
    private static List<KnownStructurePosition> getKnownStructurePositions(ServerPlayer player, String dimensionId,
                                                                          List<Holder<Structure>> structures) {
        List<KnownStructurePosition> known = new ArrayList<>();
        // Keyless holders and duplicate ids are skipped, so each id's positions are fetched once.
        Set<String> seen = new HashSet<>();
        for (Holder<Structure> structure : structures) {
            String structureId = getStructureId(structure, null);
            if (structureId == null || !seen.add(structureId)) {
                continue;
            }
            known.addAll(WaypointStore.getKnownStructurePositions(player, dimensionId, structureId));
        }
        return known;
    }

    /**
     * Compares registry keys when both holders have one; otherwise compares the held Structure
     * objects by identity.
     */
    private static boolean isSameStructure(Holder<Structure> first, Holder<Structure> second) {
        Optional<ResourceKey<Structure>> firstKey = first.m_203543_();
        Optional<ResourceKey<Structure>> secondKey = second.m_203543_();
        if (firstKey.isPresent() && secondKey.isPresent()) {
            return firstKey.get().equals(secondKey.get());
        }
        return first.m_203334_() == second.m_203334_();
    }

    /**
     * A null holder, or one without a key, yields the fallback, which may itself be null.
     */
    private static String getStructureId(Holder<Structure> structure, String fallback) {
        if (structure == null) {
            return fallback;
        }
        return structure.m_203543_().map(key -> key.m_135782_().toString()).orElse(fallback);
    }

    // 只接受定位半径内且未访问过的结构，必要时从多个起点重复搜索，避免定位结果落回已访问的结构。
    private static Pair<BlockPos, Holder<Structure>> findUnvisitedStructure(ServerLevel level, List<Holder<Structure>> structures, BlockPos origin,
                                                                            List<KnownStructurePosition> known) {
        // An empty group leaves nothing to search, and the caller then reports not found.
        if (structures.isEmpty()) {
            return null;
        }
        HolderSet.Direct<Structure> holderSet = HolderSet.m_205800_(structures);
        // With no known positions a single search from the origin is made; otherwise the
        // configured number of attempts is used.
        int attempts = known.isEmpty() ? 1 : StructureTeleportConfig.getLocateRetryAttempts();
        int radiusBlocks = StructureTeleportConfig.getEffectiveLocateRadiusBlocks();
        int radiusChunks = StructureTeleportConfig.getLocateRadiusChunks();
        // Each origin runs a full m_223037_ search with radiusChunks. The first hit within
        // radiusBlocks of the real origin and away from known positions is returned; a hit failing
        // either test moves on to the next origin.
        for (BlockPos searchOrigin : getStructureSearchOrigins(origin, attempts, known.size(), radiusBlocks)) {
            Pair<BlockPos, Holder<Structure>> found = level.m_7726_().m_8481_()
                    .m_223037_(level, holderSet, searchOrigin, radiusChunks, false);
            if (found == null) {
                continue;
            }
            BlockPos foundPos = found.getFirst();
            if (isWithinLocateRadius(origin, foundPos, radiusBlocks) && !isKnownStructure(foundPos, known)) {
                return found;
            }
        }
        return null;
    }

    // 第一次从玩家当前位置搜索；后续候选用少量稳定的非随机偏移补充搜索，避免结果长期落回玩家旁边。
    private static List<BlockPos> getStructureSearchOrigins(BlockPos origin, int attempts, int knownCount, int radiusBlocks) {
        // The first entry is always the unchanged origin, followed by attempts - 1 offset origins,
        // so attempts of 0 or 1 give only the origin.
        List<BlockPos> origins = new ArrayList<>();
        origins.add(origin);
        // The step clamps radiusBlocks / 4 into 1024..4096; for example radius 10,000 gives 2,500
        // and radius 2,000 gives 1,024.
        int step = Math.max(1024, Math.min(4096, radiusBlocks / 4));
        // Offsets stay 16 blocks inside the radius; a radius of 16 or less gives maxOffset 0, so
        // every offset origin equals the origin.
        int maxOffset = Math.max(0, radiusBlocks - 16);
        for (int i = 0; i < attempts - 1; i++) {
            // The angle depends on knownCount, so the offset pattern rotates each time a new
            // structure is remembered; with knownCount 1 and i 0 the angle is about 3.883 radians.
            double angle = (knownCount + i) * 0.61803398875D * Math.PI * 2.0D;
            // The distance grows by one step per attempt up to the cap: radius 10,000 gives 2,500,
            // 5,000, 7,500, then 9,984 for every later attempt.
            int distance = Math.min(maxOffset, step + i * step);
            // The y offset is 0, so every search origin keeps the player's height.
            origins.add(origin.m_7918_(
                    Mth.m_14107_(Math.cos(angle) * distance),
                    0,
                    Mth.m_14107_(Math.sin(angle) * distance)
            ));
        }
        return origins;
    }

    private static boolean isWithinLocateRadius(BlockPos origin, BlockPos found, int radiusBlocks) {
        // Long arithmetic keeps the squared distance from overflowing int for far-apart
        // coordinates.
        long dx = (long) found.m_123341_() - origin.m_123341_();
        long dz = (long) found.m_123343_() - origin.m_123343_();
        // The radius is at least 1; a position 3 blocks east and 4 south is inside radius 5
        // because 9 + 16 = 25 ≤ 25.
        long radius = Math.max(1L, radiusBlocks);
        return dx * dx + dz * dz <= radius * radius;
    }

    private static boolean isKnownStructure(BlockPos pos, List<KnownStructurePosition> known) {
        // A position counts as known if it lies within 1024 blocks, inclusive, of any remembered
        // entry.
        long radiusSquared = (long) KNOWN_STRUCTURE_RADIUS * KNOWN_STRUCTURE_RADIUS;
        for (KnownStructurePosition knownPosition : known) {
            long dx = (long) knownPosition.x() - pos.m_123341_();
            long dz = (long) knownPosition.z() - pos.m_123343_();
            if (dx * dx + dz * dz <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPossibleBiome(Structure structure, Set<Holder<Biome>> possibleBiomes) {
        // True if any biome in the structure's allowed set is among those the level can generate.
        return structure.m_226559_().m_203614_().anyMatch(possibleBiomes::contains);
    }

    /**
     * Overload for callers that hold a player object rather than a UUID.
     */
    private static void finishStructureLocate(ServerPlayer player, boolean applyGlobalCooldown) {
        finishStructureLocate(player.m_20148_(), applyGlobalCooldown);
    }

    /**
     * Always clears the running flag; the global slot and the optional cooldown change only if
     * this player holds the slot.
     */
    private static void finishStructureLocate(UUID playerId, boolean applyGlobalCooldown) {
        STRUCTURE_LOCATE_RUNNING.remove(playerId);
        if (playerId.equals(globalStructureLocatePlayer)) {
            globalStructureLocatePlayer = null;
            if (applyGlobalCooldown) {
                globalStructureLocateCooldownUntil = System.currentTimeMillis()
                        + StructureTeleportConfig.getLocateGlobalCooldownMs();
            }
        }
    }

    // 同维度优先用玩家当前高度；否则用结构 y，结构 y 不可用时按维度是否有顶棚取默认高度。
    private static double getPreferredStructureTeleportY(ServerPlayer player, ServerLevel level, PendingStructureTarget target) {
        // In the same dimension the player's own y is preferred, so the landing search starts near
        // the player's current height.
        if (player.m_9236_().m_46472_().m_135782_().toString().equals(target.dimensionId())) {
            return player.m_20186_();
        }
        // The target y is used only when it is more than 2 above m_141937_; rebuilt targets have y
        // 0, so whether they pass depends on that bound.
        if (target.y() > level.m_141937_() + 2) {
            return target.y();
        }
        // Otherwise 64 when the dimension type's f_63856_ flag is set, else 96; findSafeInColumn
        // checks the same flag to cap the height at 120.
        return level.m_6042_().f_63856_() ? 64.0D : 96.0D;
    }

    // 由近及远按环形逐步扩大水平范围，逐列寻找安全落点。
    private static BlockPos findSafeTeleportPosition(ServerLevel serverLevel, double x, double preferredY, double z) {
        // Columns are tried in rings of radius 0, 1, 2, 4, 8, 16 and 32 around the floored target,
        // so rings such as 3 or 5 are never sampled.
        int baseX = Mth.m_14107_(x);
        int baseZ = Mth.m_14107_(z);
        // At most 1 + 8 + 16 + 32 + 64 + 128 + 256 = 505 columns are checked before giving up.
        int[] radii = {0, 1, 2, 4, 8, 16, 32};
        for (int radius : radii) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // 只采样当前半径的外圈，内圈已在更小半径时检查过。
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    BlockPos safe = findSafeInColumn(serverLevel, baseX + dx, preferredY, baseZ + dz);
                    if (safe != null) {
                        return safe;
                    }
                }
            }
        }
        return null;
    }

    // 在给定 XZ 列里先从首选高度上下搜索，再从顶部向下扫描“两格无碰撞、无流体、脚下有实体地面”的落点。
    private static BlockPos findSafeInColumn(ServerLevel serverLevel, int x, double preferredY, int z) {
        // The feet position must be at least 1 above the bottom, leaving room for the floor block,
        // and maxY stays 2 below the top to fit feet and head.
        int minY = serverLevel.m_141937_() + 1;
        int maxY = serverLevel.m_151558_() - 2;
        if (serverLevel.m_6042_().f_63856_()) {
            // In dimensions with the f_63856_ flag set, the landing height is capped at y 120.
            maxY = Math.min(maxY, 120);
        }
        // The preferred y is floored and clamped into range, so a value below minY starts the
        // search at minY.
        int startY = Mth.m_14045_(Mth.m_14107_(preferredY), minY, maxY);
        // Alternates up and down from startY out to 80 blocks, trying above first at each offset;
        // offset 0 is checked only once.
        for (int offset = 0; offset <= 80; offset++) {
            BlockPos above = new BlockPos(x, startY + offset, z);
            if (above.m_123342_() <= maxY && isSafeTeleportSpot(serverLevel, above)) {
                return above;
            }
            BlockPos below = new BlockPos(x, startY - offset, z);
            if (offset > 0 && below.m_123342_() >= minY && isSafeTeleportSpot(serverLevel, below)) {
                return below;
            }
        }
        // If nothing within 80 blocks qualifies, a full top-down scan returns the highest safe
        // spot in the column.
        for (int y = maxY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (isSafeTeleportSpot(serverLevel, pos)) {
                return pos;
            }
        }
        return null;
    }

    private static boolean isSafeTeleportSpot(ServerLevel serverLevel, BlockPos feet) {
        // 安全落点需要在世界边界内、脚下有碰撞方块且无流体，身体两格无碰撞且无流体。
        if (!serverLevel.m_6857_().m_61937_(feet)) {
            return false;
        }

        BlockPos floorPos = feet.m_7495_();
        BlockState floor = serverLevel.m_8055_(floorPos);
        BlockState feetState = serverLevel.m_8055_(feet);
        BlockState headState = serverLevel.m_8055_(feet.m_7494_());
        // All six conditions must hold, so for example a spot with fluid at head height fails even
        // on solid ground.
        return !floor.m_60812_(serverLevel, floorPos).m_83281_()
                && floor.m_60819_().m_76178_()
                && feetState.m_60812_(serverLevel, feet).m_83281_()
                && headState.m_60812_(serverLevel, feet.m_7494_()).m_83281_()
                && feetState.m_60819_().m_76178_()
                && headState.m_60819_().m_76178_();
    }

    private static boolean isPlayerNearPendingStructure(ServerPlayer player, PendingStructureTarget target) {
        // A player in another dimension never counts as near.
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(target.dimensionId())) {
            return false;
        }
        // Compares the floored player position with the target x/z, inclusive: offsets of 200 and
        // 150 give 40,000 + 22,500 = 62,500 ≤ 65,536, which counts as near.
        long dx = (long) Mth.m_14107_(player.m_20185_()) - target.x();
        long dz = (long) Mth.m_14107_(player.m_20189_()) - target.z();
        long radiusSquared = (long) PENDING_STRUCTURE_VISIT_RADIUS * PENDING_STRUCTURE_VISIT_RADIUS;
        return dx * dx + dz * dz <= radiusSquared;
    }

    private static void settlePendingStructureVisit(ServerPlayer player, PendingStructureTarget target) {
        // Makes the same three store updates as the end of teleportToLocatedStructure, without a
        // teleport or dimension marking; the caller removes the in-memory target.
        WaypointStore.rememberStructurePosition(player, target.dimensionId(), target.structureId(),
                target.x(), target.z());
        WaypointStore.incrementStructureUseCount(player, target.dimensionId(), target.structureId());
        WaypointStore.clearPendingStructureVisit(player);
    }

    private static void sendStructureLocateResult(ServerPlayer player, long requestId, String structureId, String dimensionId,
                                                  boolean found, int x, int z) {
        // Plain result without a notice key.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StructureLocateResultPacket(requestId, structureId, dimensionId, found, x, z));
    }

    // 带提示键的定位结果。
    private static void sendStructureLocateResult(ServerPlayer player, long requestId, String structureId, String dimensionId,
                                                  boolean found, int x, int z, String noticeKey) {
        // The last packet argument is passed as !found.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StructureLocateResultPacket(requestId, structureId, dimensionId, found, x, z, noticeKey, !found));
    }

    private static void sendStructureLocateNotice(ServerPlayer player, long requestId, String structureId, String dimensionId,
                                                  String noticeKey) {
        // Notice-only result: found is false, the coordinates are 0 and the final flag is false.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new StructureLocateResultPacket(requestId, structureId, dimensionId, false, 0, 0, noticeKey, false));
    }

    private static void sendScreenNotice(ServerPlayer player, String translationKey) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ScreenNoticePacket(translationKey));
    }

    private static boolean isStructureTeleportLocked(ServerPlayer player) {
        // Expired locks are removed when read, and until == now already counts as expired.
        long now = System.currentTimeMillis();
        Long until = STRUCTURE_TELEPORT_LOCKS.get(player.m_20148_());
        if (until == null) {
            return false;
        }
        if (until <= now) {
            STRUCTURE_TELEPORT_LOCKS.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    private static Direction nextRandomDirection(UUID playerId) {
        // Draws up to 16 random angles, rejecting one while its dot product with the previous
        // direction is below -0.25 (more than about 104.5 degrees away); after 16 draws the last
        // one is kept anyway, and the first use accepts any angle.
        Direction previous = LAST_RANDOM_DIRECTIONS.get(playerId);
        Direction next;
        int attempts = 0;
        do {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
            next = new Direction(Math.cos(angle), Math.sin(angle));
            attempts++;
        } while (previous != null && attempts < 16 && next.dot(previous) < -0.25D);
        LAST_RANDOM_DIRECTIONS.put(playerId, next);
        return next;
    }

    // 根据维度 id 解析服务器中的实际世界对象。
    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        // Callers treat a null result, from an unparseable id or a level that does not resolve, as
        // a missing dimension.
        ResourceLocation location = ResourceLocation.m_135820_(dimensionId);
        if (location == null) {
            return null;
        }
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
    }

    /**
     * expiresAt is an absolute millis timestamp, compared against System.currentTimeMillis in
     * respondToTeleportRequest.
     */
    private record PendingTeleportRequest(UUID requesterId, UUID targetId, long expiresAt) {
    }

    /**
     * y is 0 when the target is rebuilt from WaypointStore, which stores only x and z.
     */
    private record PendingStructureTarget(String structureId, String dimensionId, int x, int y, int z) {
    }

    /**
     * Built from cos and sin of one angle, so it is a horizontal unit vector and dot gives the
     * cosine of the angle between two directions.
     */
    private record Direction(double x, double z) {
        private double dot(Direction other) {
            return x * other.x + z * other.z;
        }
    }
}
