/*
 * Round-trips the NBT that WaypointStore reads. A fully populated root with one player is loaded,
 * passed through m_7176_ into an empty CompoundTag, and must equal its input. A second test seeds
 * the same root with bad entries and expects every one gone. The text helper turns both sides into
 * strings with sorted compound keys, so the comparison ignores key order but keeps list order.
 */
package com.zaltarix.teleportcurio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class WaypointStoreTest {
    /**
     * Fixed ids keep the expected and actual text identical from run to run.
     */
    private static final UUID PLAYER = UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e");
    private static final UUID HOME = UUID.fromString("7c9e6679-7425-40de-944b-e07fc1f90ae7");

    /** Every field set to good data, in the form the store saves. */
    private static CompoundTag clean() {
        CompoundTag player = new CompoundTag();
        player.m_128365_("waypoints", list(new WaypointRecord(HOME, "home", "minecraft:overworld", 1.5, 65.0, -2.25).toTag()));
        player.m_128365_("visited_dimensions", list(StringTag.m_129297_("minecraft:overworld"), StringTag.m_129297_("minecraft:the_nether")));
        player.m_128379_("auto_accept_requests", true);
        player.m_128365_("pinned_dimensions", list(StringTag.m_129297_("minecraft:the_nether")));
        player.m_128365_("pinned_waypoints", list(StringTag.m_129297_(HOME.toString())));
        player.m_128365_("known_structures", list(new KnownStructurePosition("minecraft:fortress", "minecraft:the_nether", 100, -200).toTag()));
        player.m_128365_("pending_structure", new PendingStructureVisit("minecraft:village_plains", "minecraft:overworld", -16, 32).toTag());
        player.m_128365_("structure_use_counts", list(count("minecraft:overworld|minecraft:village_plains", 3)));
        player.m_128362_("uuid", PLAYER);
        CompoundTag root = new CompoundTag();
        root.m_128365_("players", list(player));
        return root;
    }

    @Test
    void savedFormKeepsEveryField() {
        assertEquals(text(clean()), text(WaypointStore.load(clean()).m_7176_(new CompoundTag())));
    }

    @Test
    void loadDropsTheBadDataItsCommentsName() {
        CompoundTag root = clean();
        CompoundTag player = player(root);
        // A blank structure id invalidates the whole pending visit, so the expected tag below
        // lacks pending_structure entirely.
        player.m_128365_("pending_structure", new PendingStructureVisit(" ", "minecraft:overworld", 0, 0).toTag());
        ((ListTag) player.get("pinned_dimensions")).add(StringTag.m_129297_("minecraft:the_nether"));
        // The repeated nether pin added above, a second copy of the pinned waypoint, and a string
        // that does not parse as a UUID must all vanish.
        ListTag pins = (ListTag) player.get("pinned_waypoints");
        pins.add(StringTag.m_129297_(HOME.toString()));
        pins.add(StringTag.m_129297_("not-a-uuid"));
        // Known structures with a blank id or a blank dimension are expected to be dropped.
        ListTag known = (ListTag) player.get("known_structures");
        known.add(new KnownStructurePosition("", "minecraft:overworld", 1, 2).toTag());
        known.add(new KnownStructurePosition("minecraft:stronghold", " ", 3, 4).toTag());
        // Counts with a blank key, a zero or a negative value are dropped, leaving only the
        // original count of 3.
        ListTag counts = (ListTag) player.get("structure_use_counts");
        counts.add(count(" ", 5));
        counts.add(count("minecraft:overworld|minecraft:stronghold", 0));
        counts.add(count("minecraft:overworld|minecraft:desert_pyramid", -1));
        // A second player compound with no uuid must disappear whole, its waypoint included,
        // leaving the single clean player.
        CompoundTag noUuid = new CompoundTag();
        noUuid.m_128365_("waypoints", list(new WaypointRecord(UUID.randomUUID(), "lost", "minecraft:the_end", 0, 0, 0).toTag()));
        ((ListTag) root.get("players")).add(noUuid);

        // Every other injected entry is expected to vanish, so the expected form is the clean tag
        // minus only the pending visit.
        CompoundTag expected = clean();
        player(expected).m_128473_("pending_structure");
        assertEquals(text(expected), text(WaypointStore.load(root).m_7176_(new CompoundTag())));
    }

    private static CompoundTag player(CompoundTag root) {
        return ((ListTag) root.get("players")).m_128728_(0);
    }

    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        Arrays.stream(tags).forEach(list::add);
        return list;
    }

    private static CompoundTag count(String id, int value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128405_("count", value);
        return tag;
    }

    /** Tag contents with compound keys sorted, so key order does not matter. */
    private static String text(Tag tag) {
        // Compounds print their keys in sorted order, and lists keep index order. Int arrays print
        // by content through Arrays.toString, so equal arrays give equal text. Every other tag
        // falls to String.valueOf.
        if (tag instanceof CompoundTag c) {
            return c.getAllKeys().stream().sorted().map(k -> k + "=" + text(c.get(k))).collect(Collectors.joining(",", "{", "}"));
        }
        if (tag instanceof ListTag l) {
            return IntStream.range(0, l.size()).mapToObj(i -> text(l.get(i))).collect(Collectors.joining(",", "[", "]"));
        }
        return tag instanceof IntArrayTag a ? Arrays.toString(a.value()) : String.valueOf(tag);
    }
}
