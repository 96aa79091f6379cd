/*
 * Keeps per-player teleport data for the whole server in one SavedData object, keyed by player
 * UUID: waypoints, visited and pinned dimensions, pinned waypoints, remembered structure
 * positions, one pending structure visit, per-structure use counts and an auto-accept flag. Each
 * public per-player method fetches the store through get, runs migrateLegacyPlayerData, then reads
 * or changes that player's PlayerWaypoints, which getOrCreate makes on demand. Getters hand back
 * new lists or sets rather than the stored ones. Changes are followed by m_77762_, m_7176_ writes
 * the data out, and load with PlayerWaypoints.fromTag rebuilds it, dropping blank or malformed
 * entries.
 */
package com.zaltarix.teleportcurio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class WaypointStore extends SavedData {
    private static final String DATA_NAME = "wayfarers_star_waypoints";
    /**
     * get reads the two legacy names, in this order, only while the store under DATA_NAME holds no
     * players.
     */
    private static final String LEGACY_TELEPORT_DATA_NAME = "mitsuha_tools_teleport_waypoints";
    private static final String LEGACY_DATA_NAME = "gohome_waypoints";
    /**
     * Compound key inside a player's persistent data; migrateLegacyPlayerData merges it and then
     * deletes it.
     */
    private static final String LEGACY_ROOT_KEY = "gohome";
    private static final String PLAYERS_KEY = "players";
    private static final String WAYPOINTS_KEY = "waypoints";
    private static final String VISITED_DIMENSIONS_KEY = "visited_dimensions";
    private static final String AUTO_ACCEPT_REQUESTS_KEY = "auto_accept_requests";
    private static final String PINNED_DIMENSIONS_KEY = "pinned_dimensions";
    private static final String PINNED_WAYPOINTS_KEY = "pinned_waypoints";
    private static final String KNOWN_STRUCTURES_KEY = "known_structures";
    private static final String PENDING_STRUCTURE_KEY = "pending_structure";
    /**
     * Use counts are saved as a list of compounds, each with the structureUseKey string under "id"
     * and the number under "count".
     */
    private static final String STRUCTURE_USE_COUNTS_KEY = "structure_use_counts";
    private static final String STRUCTURE_COUNT_ID_KEY = "id";
    private static final String STRUCTURE_COUNT_VALUE_KEY = "count";
    /**
     * One entry per player UUID, created by getOrCreate on first access; this class replaces
     * entries but never removes one.
     */
    private final Map<UUID, PlayerWaypoints> players = new HashMap<>();

    public static List<WaypointRecord> getWaypoints(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return new ArrayList<>(store.getOrCreate(player.m_20148_()).waypoints());
    }

    /**
     * Appends without checking for an existing id, and also adds the waypoint's dimension to the
     * visited set.
     */
    public static void addWaypoint(ServerPlayer player, WaypointRecord waypoint) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        data.waypoints().add(waypoint);
        data.visitedDimensions().add(waypoint.dimensionId());
        store.m_77762_();
    }

    public static boolean removeWaypoint(ServerPlayer player, UUID waypointId) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        // removeIf drops every waypoint with this id, so repeated ids from addWaypoint all go at
        // once; pinned dimensions are untouched.
        boolean removed = data.waypoints().removeIf(waypoint -> waypoint.id().equals(waypointId));
        if (removed) {
            data.pinnedWaypoints().remove(waypointId);
            store.m_77762_();
        }
        return removed;
    }

    /**
     * Records are immutable, so the note change swaps in a copy at the same index, keeping list
     * order; only the first matching id is updated.
     */
    public static boolean updateWaypointNote(ServerPlayer player, UUID waypointId, String note) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        List<WaypointRecord> waypoints = data.waypoints();

        for (int i = 0; i < waypoints.size(); i++) {
            WaypointRecord waypoint = waypoints.get(i);
            if (waypoint.id().equals(waypointId)) {
                waypoints.set(i, new WaypointRecord(waypoint.id(), note, waypoint.dimensionId(), waypoint.x(), waypoint.y(), waypoint.z()));
                store.m_77762_();
                return true;
            }
        }

        return false;
    }

    public static Set<String> getVisitedDimensions(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return new HashSet<>(store.getOrCreate(player.m_20148_()).visitedDimensions());
    }

    public static List<String> getPinnedDimensions(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return new ArrayList<>(store.getOrCreate(player.m_20148_()).pinnedDimensions());
    }

    /**
     * Before copying, pinned ids with no matching waypoint are removed from the stored list in
     * place, one scan of the waypoints per pinned id.
     */
    public static List<UUID> getPinnedWaypoints(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        data.pinnedWaypoints().removeIf(waypointId -> data.waypoints().stream().noneMatch(waypoint -> waypoint.id().equals(waypointId)));
        return new ArrayList<>(data.pinnedWaypoints());
    }

    /**
     * Both ids must match exactly; Stream.toList gives a new list that cannot be modified.
     */
    public static List<KnownStructurePosition> getKnownStructurePositions(ServerPlayer player, String dimensionId, String structureId) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return store.getOrCreate(player.m_20148_()).knownStructures().stream()
                .filter(position -> position.dimensionId().equals(dimensionId) && position.structureId().equals(structureId))
                .toList();
    }

    /**
     * A report within 16 on both x and z of a stored entry for the same dimension and structure
     * counts as the same place. Example: with (100, 200) stored, (116, 184) is skipped since both
     * gaps are 16, but (117, 200) is added.
     */
    public static void rememberStructurePosition(ServerPlayer player, String dimensionId, String structureId, int x, int z) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        boolean exists = data.knownStructures().stream().anyMatch(
                position -> position.dimensionId().equals(dimensionId)
                        && position.structureId().equals(structureId)
                        && Math.abs(position.x() - x) <= 16
                        && Math.abs(position.z() - z) <= 16
        );
        if (!exists) {
            data.knownStructures().add(new KnownStructurePosition(structureId, dimensionId, x, z));
            store.m_77762_();
        }
    }

    /**
     * Returns null when no visit is pending.
     */
    public static PendingStructureVisit getPendingStructureVisit(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return store.getOrCreate(player.m_20148_()).pendingStructureVisit();
    }

    /**
     * Parameters come dimension first, but the record takes structure first. Any earlier pending
     * visit is replaced. Because the record cannot be mutated, a new one sharing all collections
     * is put back.
     */
    public static void setPendingStructureVisit(ServerPlayer player, String dimensionId, String structureId, int x, int z) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints oldData = store.getOrCreate(player.m_20148_());
        store.players.put(player.m_20148_(), oldData.withPendingStructureVisit(
                new PendingStructureVisit(structureId, dimensionId, x, z)
        ));
        store.m_77762_();
    }

    /**
     * When nothing is pending, nothing is replaced and m_77762_ is not called.
     */
    public static void clearPendingStructureVisit(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints oldData = store.getOrCreate(player.m_20148_());
        if (oldData.pendingStructureVisit() != null) {
            store.players.put(player.m_20148_(), oldData.withPendingStructureVisit(null));
            store.m_77762_();
        }
    }

    /**
     * Keyed by structureUseKey, so one structure in two dimensions has two counts; a pair never
     * incremented gives 0.
     */
    public static int getStructureUseCount(ServerPlayer player, String dimensionId, String structureId) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return store.getOrCreate(player.m_20148_()).structureUseCounts().getOrDefault(
                structureUseKey(dimensionId, structureId),
                0
        );
    }

    /**
     * Returns the new value: the first call for a pair gives 1, the next 2.
     */
    public static int incrementStructureUseCount(ServerPlayer player, String dimensionId, String structureId) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        String key = structureUseKey(dimensionId, structureId);
        int count = data.structureUseCounts().getOrDefault(key, 0) + 1;
        data.structureUseCounts().put(key, count);
        store.m_77762_();
        return count;
    }

    /**
     * Rebuilds both pin lists in the caller's order. Blank and repeated dimension ids are skipped;
     * waypoint ids are kept only if the player owns a waypoint with that id. Example: dimensions
     * [a, "", a, b] become [a, b]. Pinned dimensions need not be visited.
     */
    public static void setPinnedState(ServerPlayer player, List<String> pinnedDimensions, List<UUID> pinnedWaypoints) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        data.pinnedDimensions().clear();

        for (String dimensionId : pinnedDimensions) {
            if (!dimensionId.isBlank() && !data.pinnedDimensions().contains(dimensionId)) {
                data.pinnedDimensions().add(dimensionId);
            }
        }

        data.pinnedWaypoints().clear();
        for (UUID waypointId : pinnedWaypoints) {
            boolean exists = data.waypoints().stream().anyMatch(waypoint -> waypoint.id().equals(waypointId));
            if (exists && !data.pinnedWaypoints().contains(waypointId)) {
                data.pinnedWaypoints().add(waypointId);
            }
        }

        store.m_77762_();
    }

    public static boolean isAutoAcceptRequests(ServerPlayer player) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        return store.getOrCreate(player.m_20148_()).autoAcceptRequests();
    }

    /**
     * The flag is a record component, so every other component is passed through unchanged into a
     * new record; m_77762_ runs even if the value did not change.
     */
    public static void setAutoAcceptRequests(ServerPlayer player, boolean autoAccept) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints oldData = store.getOrCreate(player.m_20148_());
        store.players.put(
                player.m_20148_(),
                new PlayerWaypoints(
                        oldData.waypoints(),
                        oldData.visitedDimensions(),
                        autoAccept,
                        oldData.pinnedDimensions(),
                        oldData.pinnedWaypoints(),
                        oldData.knownStructures(),
                        oldData.pendingStructureVisit(),
                        oldData.structureUseCounts()
                )
        );
        store.m_77762_();
    }

    /**
     * Set.add returns false for an already visited dimension, so the store is flagged only on a
     * real addition.
     */
    public static void markDimensionVisited(ServerPlayer player, String dimensionId) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        if (store.getOrCreate(player.m_20148_()).visitedDimensions().add(dimensionId)) {
            store.m_77762_();
        }
    }

    /**
     * Returns how many ids were new. Example: with {a} visited, [a, b, b] adds only b and returns
     * 1.
     */
    public static int markDimensionsVisited(ServerPlayer player, Iterable<String> dimensionIds) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        Set<String> visitedDimensions = store.getOrCreate(player.m_20148_()).visitedDimensions();
        int added = 0;
        for (String dimensionId : dimensionIds) {
            if (visitedDimensions.add(dimensionId)) {
                added++;
            }
        }
        if (added > 0) {
            store.m_77762_();
        }
        return added;
    }

    /**
     * Removes every visited dimension except dimensionIdToKeep, makes sure that one is visited,
     * and unpins all others; waypoints in removed dimensions stay. Example: visited {a, b, c},
     * keeping b, returns 2.
     */
    public static int lockDimensionsExcept(ServerPlayer player, String dimensionIdToKeep) {
        WaypointStore store = get(player);
        store.migrateLegacyPlayerData(player);
        PlayerWaypoints data = store.getOrCreate(player.m_20148_());
        Set<String> visitedDimensions = data.visitedDimensions();
        // A one-element array, since the lambda below may only capture effectively final locals.
        int[] locked = {0};
        boolean changed = visitedDimensions.removeIf(dimensionId -> {
            boolean remove = !dimensionId.equals(dimensionIdToKeep);
            if (remove) {
                locked[0]++;
            }
            return remove;
        });
        // Adding the kept dimension counts as a change but not toward the returned total.
        if (visitedDimensions.add(dimensionIdToKeep)) {
            changed = true;
        }
        if (data.pinnedDimensions().removeIf(dimensionId -> !dimensionId.equals(dimensionIdToKeep))) {
            changed = true;
        }
        if (changed) {
            store.m_77762_();
        }
        return locked[0];
    }

    /**
     * Rebuilds the players map. Compounds without "uuid" are skipped, and a repeated uuid keeps
     * the later entry.
     */
    public static WaypointStore load(CompoundTag tag) {
        WaypointStore store = new WaypointStore();
        ListTag playersTag = tag.m_128437_(PLAYERS_KEY, 10);

        for (int i = 0; i < playersTag.size(); i++) {
            CompoundTag playerTag = playersTag.m_128728_(i);
            if (playerTag.m_128403_("uuid")) {
                store.players.put(playerTag.m_128342_("uuid"), PlayerWaypoints.fromTag(playerTag));
            }
        }

        return store;
    }

    /**
     * Adds each player's UUID under "uuid", the key load requires. HashMap order is not fixed, so
     * list order may differ between saves.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag playersTag = new ListTag();
        this.players.forEach((uuid, data) -> {
            CompoundTag playerTag = data.toTag();
            playerTag.m_128362_("uuid", uuid);
            playersTag.add(playerTag);
        });
        tag.m_128365_(PLAYERS_KEY, playersTag);
        return tag;
    }

    /**
     * Fetches the store under DATA_NAME, built by load or the no-argument constructor. While it
     * has no players, it takes all players from the first legacy store that has any and calls
     * m_77762_ so they are saved under the new name. The legacy stores are left as they are, and
     * the copied PlayerWaypoints objects are shared, not duplicated.
     */
    private static WaypointStore get(ServerPlayer player) {
        WaypointStore store = player.f_8924_.m_129783_()
                .m_8895_()
                .m_164861_(WaypointStore::load, WaypointStore::new, DATA_NAME);

        // Runs on every call, so an empty store checks the legacy names each time until it holds a
        // player.
        if (store.players.isEmpty()) {
            WaypointStore legacy = player.f_8924_.m_129783_()
                    .m_8895_()
                    .m_164861_(WaypointStore::load, WaypointStore::new, LEGACY_TELEPORT_DATA_NAME);
            if (!legacy.players.isEmpty()) {
                store.players.putAll(legacy.players);
                store.m_77762_();
            }
        }

        if (store.players.isEmpty()) {
            WaypointStore legacy = player.f_8924_.m_129783_()
                    .m_8895_()
                    .m_164861_(WaypointStore::load, WaypointStore::new, LEGACY_DATA_NAME);
            if (!legacy.players.isEmpty()) {
                store.players.putAll(legacy.players);
                store.m_77762_();
            }
        }

        return store;
    }

    /**
     * New entries start with empty mutable collections, auto-accept off and no pending visit. The
     * collections must be mutable because most methods edit them in place. Creating an entry does
     * not call m_77762_.
     */
    private PlayerWaypoints getOrCreate(UUID playerId) {
        return this.players.computeIfAbsent(
                playerId,
                id -> new PlayerWaypoints(new ArrayList<>(), new HashSet<>(), false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, new HashMap<>())
        );
    }

    /**
     * Merges old per-player data from the player's persistent data: legacy waypoints whose id is
     * not already present, and all legacy visited dimensions. Nothing else is carried over.
     * Returns without changes when the key is absent.
     */
    private void migrateLegacyPlayerData(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(LEGACY_ROOT_KEY, 10)) {
            return;
        }

        CompoundTag legacy = persistent.m_128469_(LEGACY_ROOT_KEY);
        PlayerWaypoints data = this.getOrCreate(player.m_20148_());

        ListTag waypoints = legacy.m_128437_(WAYPOINTS_KEY, 10);
        for (int i = 0; i < waypoints.size(); i++) {
            WaypointRecord waypoint = WaypointRecord.fromTag(waypoints.m_128728_(i));
            boolean exists = data.waypoints().stream().anyMatch(existing -> existing.id().equals(waypoint.id()));
            if (!exists) {
                data.waypoints().add(waypoint);
            }
        }

        ListTag visitedDimensions = legacy.m_128437_(VISITED_DIMENSIONS_KEY, 8);
        for (int i = 0; i < visitedDimensions.size(); i++) {
            data.visitedDimensions().add(visitedDimensions.m_128778_(i));
        }

        // Deleting the legacy compound makes later calls return at the top, so the merge happens
        // once per player.
        persistent.m_128473_(LEGACY_ROOT_KEY);
        this.m_77762_();
    }

    /**
     * Example: dimension "a:b" and structure "c:d" give "a:b|c:d".
     */
    private static String structureUseKey(String dimensionId, String structureId) {
        return dimensionId + "|" + structureId;
    }

    /**
     * The record is immutable, but its collections are mutable and most methods edit them in
     * place. Only the auto-accept flag and the pending visit need a new record, which is put back
     * into players.
     */
    private record PlayerWaypoints(
            List<WaypointRecord> waypoints,
            Set<String> visitedDimensions,
            boolean autoAcceptRequests,
            List<String> pinnedDimensions,
            List<UUID> pinnedWaypoints,
            List<KnownStructurePosition> knownStructures,
            PendingStructureVisit pendingStructureVisit,
            Map<String, Integer> structureUseCounts
    ) {
        /**
         * Reads each section defensively. Pinned dimensions and pinned ids are de-duplicated,
         * keeping first order, and unparsable ids are skipped. Structure positions and a pending
         * visit with a blank id are dropped, as are use counts with a blank key or a count of zero
         * or less. Pinned ids are not checked against waypoints here; getPinnedWaypoints prunes
         * them later.
         */
        private static PlayerWaypoints fromTag(CompoundTag tag) {
            List<WaypointRecord> waypoints = new ArrayList<>();
            ListTag waypointsTag = tag.m_128437_(WAYPOINTS_KEY, 10);
            for (int i = 0; i < waypointsTag.size(); i++) {
                waypoints.add(WaypointRecord.fromTag(waypointsTag.m_128728_(i)));
            }

            Set<String> visitedDimensions = new HashSet<>();
            ListTag dimensionsTag = tag.m_128437_(VISITED_DIMENSIONS_KEY, 8);
            for (int i = 0; i < dimensionsTag.size(); i++) {
                visitedDimensions.add(dimensionsTag.m_128778_(i));
            }

            List<String> pinnedDimensions = new ArrayList<>();
            ListTag pinnedDimensionsTag = tag.m_128437_(PINNED_DIMENSIONS_KEY, 8);
            for (int i = 0; i < pinnedDimensionsTag.size(); i++) {
                String dimensionId = pinnedDimensionsTag.m_128778_(i);
                if (!pinnedDimensions.contains(dimensionId)) {
                    pinnedDimensions.add(dimensionId);
                }
            }

            List<UUID> pinnedWaypoints = new ArrayList<>();
            ListTag pinnedWaypointsTag = tag.m_128437_(PINNED_WAYPOINTS_KEY, 8);
            for (int i = 0; i < pinnedWaypointsTag.size(); i++) {
                try {
                    // UUID.fromString throws IllegalArgumentException on malformed text; the catch
                    // skips only that entry and keeps reading.
                    UUID waypointId = UUID.fromString(pinnedWaypointsTag.m_128778_(i));
                    if (!pinnedWaypoints.contains(waypointId)) {
                        pinnedWaypoints.add(waypointId);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }

            List<KnownStructurePosition> knownStructures = new ArrayList<>();
            ListTag knownStructuresTag = tag.m_128437_(KNOWN_STRUCTURES_KEY, 10);
            for (int i = 0; i < knownStructuresTag.size(); i++) {
                KnownStructurePosition position = KnownStructurePosition.fromTag(knownStructuresTag.m_128728_(i));
                if (!position.structureId().isBlank() && !position.dimensionId().isBlank()) {
                    knownStructures.add(position);
                }
            }

            // Stays null when the key is missing, is not of type code 10, or the stored visit has
            // a blank id.
            PendingStructureVisit pendingStructureVisit = null;
            if (tag.m_128425_(PENDING_STRUCTURE_KEY, 10)) {
                PendingStructureVisit pending = PendingStructureVisit.fromTag(tag.m_128469_(PENDING_STRUCTURE_KEY));
                if (!pending.structureId().isBlank() && !pending.dimensionId().isBlank()) {
                    pendingStructureVisit = pending;
                }
            }

            Map<String, Integer> structureUseCounts = new HashMap<>();
            ListTag structureUseCountsTag = tag.m_128437_(STRUCTURE_USE_COUNTS_KEY, 10);
            for (int i = 0; i < structureUseCountsTag.size(); i++) {
                CompoundTag countTag = structureUseCountsTag.m_128728_(i);
                String key = countTag.m_128461_(STRUCTURE_COUNT_ID_KEY);
                int count = countTag.m_128451_(STRUCTURE_COUNT_VALUE_KEY);
                if (!key.isBlank() && count > 0) {
                    structureUseCounts.put(key, count);
                }
            }

            return new PlayerWaypoints(
                    waypoints,
                    visitedDimensions,
                    tag.m_128471_(AUTO_ACCEPT_REQUESTS_KEY),
                    pinnedDimensions,
                    pinnedWaypoints,
                    knownStructures,
                    pendingStructureVisit,
                    structureUseCounts
            );
        }

        /**
         * Mirrors fromTag key for key. The pending key is written only when a visit is set, which
         * is what fromTag's presence check relies on.
         */
        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();

            ListTag waypointsTag = new ListTag();
            this.waypoints.forEach(waypoint -> waypointsTag.add(waypoint.toTag()));
            tag.m_128365_(WAYPOINTS_KEY, waypointsTag);

            ListTag dimensionsTag = new ListTag();
            // Sorted because a HashSet has no stable order, so the saved list stays the same
            // between saves.
            this.visitedDimensions.stream().sorted().map(StringTag::m_129297_).forEach(dimensionsTag::add);
            tag.m_128365_(VISITED_DIMENSIONS_KEY, dimensionsTag);

            tag.m_128379_(AUTO_ACCEPT_REQUESTS_KEY, this.autoAcceptRequests);

            ListTag pinnedDimensionsTag = new ListTag();
            this.pinnedDimensions.stream().distinct().map(StringTag::m_129297_).forEach(pinnedDimensionsTag::add);
            tag.m_128365_(PINNED_DIMENSIONS_KEY, pinnedDimensionsTag);

            ListTag pinnedWaypointsTag = new ListTag();
            // UUIDs are saved as strings, matching fromTag's UUID.fromString parse.
            this.pinnedWaypoints.stream()
                    .distinct()
                    .map(UUID::toString)
                    .map(StringTag::m_129297_)
                    .forEach(pinnedWaypointsTag::add);
            tag.m_128365_(PINNED_WAYPOINTS_KEY, pinnedWaypointsTag);

            ListTag knownStructuresTag = new ListTag();
            this.knownStructures.forEach(position -> knownStructuresTag.add(position.toTag()));
            tag.m_128365_(KNOWN_STRUCTURES_KEY, knownStructuresTag);

            if (this.pendingStructureVisit != null) {
                tag.m_128365_(PENDING_STRUCTURE_KEY, this.pendingStructureVisit.toTag());
            }

            ListTag structureUseCountsTag = new ListTag();
            // Non-positive counts are left out, matching fromTag's count > 0 rule; sorting by key
            // keeps the saved order fixed.
            this.structureUseCounts.entrySet().stream()
                    .filter(entry -> entry.getValue() > 0)
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> {
                        CompoundTag countTag = new CompoundTag();
                        countTag.m_128359_(STRUCTURE_COUNT_ID_KEY, entry.getKey());
                        countTag.m_128405_(STRUCTURE_COUNT_VALUE_KEY, entry.getValue());
                        structureUseCountsTag.add(countTag);
                    });
            tag.m_128365_(STRUCTURE_USE_COUNTS_KEY, structureUseCountsTag);

            return tag;
        }

        /**
         * Copies references only: the new record shares every collection with this one, so edits
         * through either are seen by both.
         */
        private PlayerWaypoints withPendingStructureVisit(PendingStructureVisit pending) {
            return new PlayerWaypoints(
                    this.waypoints,
                    this.visitedDimensions,
                    this.autoAcceptRequests,
                    this.pinnedDimensions,
                    this.pinnedWaypoints,
                    this.knownStructures,
                    pending,
                    this.structureUseCounts
            );
        }
    }
}
