/*
 * Drives the client side through a TestGame as scripted input strings ("key", "click x y", "type",
 * "move"). Each check reads what the open screen draws, what the server stores or which messages
 * arrive. Most tests start a game in a fresh temporary directory, equip the talisman in the head
 * slot, open the screen with Y and then click at fixed GUI points, so the constants below only
 * hold while the screen layout does. The dropdown test builds a DimensionDropdownWidget on its own
 * and reads its rendering through a bare GuiGraphics.
 */
package com.zaltarix.teleportcurio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltarix.teleportcurio.client.ClientTeleportHooks;
import com.zaltarix.teleportcurio.client.DimensionDropdownWidget;
import com.zaltarix.teleportcurio.client.TeleportScreen;
import com.zaltarix.teleportcurio.data.WaypointRecord;
import com.zaltarix.teleportcurio.data.WaypointStore;
import com.zaltarix.teleportcurio.item.ModItems;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client jobs as a player plays them: keys, clicks and typing at GUI coordinates. The screen
 * is 480x270 GUI pixels; TeleportScreen lays out its 256x256 panel at scale 1 from (112, 7), so a GUI point is its
 * layout constant plus that offset.
 */
class ClientJobsTest {
    /**
     * Tabs, the note box, the X box and the save button as GUI points. For example, the note box
     * at (265, 185) is panel point (153, 178) once the (112, 7) offset is taken away.
     */
    private static final String WAYPOINT_TAB = "click 150 220";
    private static final String STRUCTURE_TAB = "click 300 220";
    private static final String NOTE_BOX = "click 265 185";
    private static final String X_BOX = "click 270 195";
    private static final String SAVE = "click 220 197";
    /**
     * The column where structure names are drawn: panel left edge 112 plus the layout offsets 109
     * and 35, so x 256. structureNames keeps only strings drawn at exactly this x.
     */
    private static final int STRUCTURE_NAME_X = 112 + 109 + 35;

    @Test
    void tooltipNamesTheOpenScreenKey(@TempDir Path dir) {
        TestGame game = TestGame.start(dir, "Steve");
        ItemStack talisman = new ItemStack(ModItems.WAYPOINT_TALISMAN.get());
        // The item name comes first, then the key hint added after the superclass lines.
        assertEquals(List.of("Wayfarer's Star Talisman", "Open with: Y"), tooltip(game, talisman));
        // Unbinding the key (-1) must turn the hint into "(unbound)". The binding is shared by
        // every test in the JVM, so the finally block puts the key back even when the assertion
        // fails.
        ClientTeleportHooks.getOpenScreenKey().setKey(-1);
        try {
            assertEquals("Open with: (unbound)", tooltip(game, talisman).get(1));
        } finally {
            ClientTeleportHooks.getOpenScreenKey().setKey(89);
        }
    }

    @Test
    void keyYOpensTheScreenOnlyWithTheHeadTalisman(@TempDir Path dir) {
        TestGame game = TestGame.start(dir, "Steve");
        // Without the talisman the server answers the request with a red message, and the client's
        // current screen stays null.
        game.play("Steve", "key Y");
        assertNull(game.client("Steve").f_91080_);
        assertEquals("Wear the talisman in a head slot.", game.lastMessage("Steve"));
        List<ServerPlayer.Message> messages = game.player("Steve").messages;
        assertEquals(ChatFormatting.RED, messages.get(messages.size() - 1).text().getStyle().color());

        game.equip("Steve", "head");
        WaypointStore.addWaypoint(game.player("Steve"), new WaypointRecord(UUID.randomUUID(), "Mine", "minecraft:the_nether", 1, 70, 2));
        // After equipping and storing one nether waypoint, the screen opens, and the waypoint tab
        // lists the dimensions and that row.
        game.play("Steve", "key Y", WAYPOINT_TAB);
        assertInstanceOf(TeleportScreen.class, game.client("Steve").f_91080_);
        List<String> drawn = texts(game.screen("Steve"));
        // Dimension labels are drawn cut to eight characters ("overworl", "the_neth"). The
        // waypoint row shows its coordinates as 1 70 2.
        assertTrue(drawn.containsAll(List.of("overworl", "the_neth", "the_end", "Mine", "1 70 2")), drawn::toString);
    }

    @Test
    void savesAWaypointFromTheScreen(@TempDir Path dir) {
        TestGame game = TestGame.start(dir, "Steve");
        game.equip("Steve", "head");
        // Moving first fixes what the save takes: the stored record gets the player's position
        // 100, 70, -20 in the overworld, with the typed note.
        game.play("Steve", "move 100 70 -20", "key Y", WAYPOINT_TAB, NOTE_BOX, "type Home", SAVE);
        List<WaypointRecord> saved = WaypointStore.getWaypoints(game.player("Steve"));
        assertEquals(1, saved.size());
        WaypointRecord home = saved.get(0);
        assertEquals(List.of("Home", "minecraft:overworld", 100.0, 70.0, -20.0),
                List.of(home.note(), home.dimensionId(), home.x(), home.y(), home.z()));
        assertEquals("Saved waypoint Home.", game.lastMessage("Steve"));

        // Typing abc into the X box makes the save fail on the client. The store still holds one
        // waypoint, and the last action-bar line is the red number error.
        game.play("Steve", X_BOX, "type abc", SAVE);
        assertEquals(1, WaypointStore.getWaypoints(game.player("Steve")).size());
        List<String> shown = game.client("Steve").f_91074_.messages;
        assertEquals("actionbar (red): Coordinates must be numbers.", shown.get(shown.size() - 1));
    }

    @Test
    void choosingADimensionFromTheSecondPageLeavesRowButtonsOnTheFirst(@TempDir Path dir) {
        TestGame game = TestGame.start(dir, "Steve");
        game.equip("Steve", "head");
        for (int i = 0; i < 10; i++) {
            WaypointStore.addWaypoint(game.player("Steve"), new WaypointRecord(UUID.randomUUID(), "W" + i, "minecraft:overworld", i, 70, 0));
        }
        // The page's ">" button, the overworld row, then the first row's delete button.
        game.play("Steve", "key Y", WAYPOINT_TAB, "click 293 162", "click 150 77", "click 345 73");
        // Only W0 is gone, so the delete click hit the first row of the first page, not a row of
        // the page that ">" had opened.
        List<String> notes = WaypointStore.getWaypoints(game.player("Steve")).stream().map(WaypointRecord::note).toList();
        assertEquals(List.of("W1", "W2", "W3", "W4", "W5", "W6", "W7", "W8", "W9"), notes);
    }

    @Test
    void structureSearchListsMatchesOfTheSelectedDimension(@TempDir Path dir) {
        TestGame game = TestGame.start(dir, "Steve");
        game.equip("Steve", "head");
        // Unlocking the dimensions first makes the structure tab list four names for the
        // overworld.
        game.play("Steve", "/mitsuha_unlock_dimensions", "key Y", STRUCTURE_TAB);
        assertEquals(4, structureNames(game).size());

        game.play("Steve", NOTE_BOX, "type pyramid");
        // Names are drawn cut to seven characters, which is why the single match shows as "Desert
        // " with a trailing space.
        assertEquals(List.of("Desert "), structureNames(game));

        // Seven backspaces erase the seven letters of "pyramid" before the next word is typed.
        game.play("Steve", Collections.nCopies(7, "key BACKSPACE").toArray(String[]::new));
        game.play("Steve", "type fortress");
        assertEquals(List.of(), structureNames(game));
        // Nothing in the first list matches "fortress". The click at (150, 95) selects another
        // dimension, whose list does hold it.
        game.play("Steve", "click 150 95");
        assertEquals(List.of("Fortres"), structureNames(game));
    }

    @Test
    void dropdownOpensSelectsPagesAndReportsLockedEntries() {
        Minecraft.setInstance(new Minecraft(new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve")), null, List.of()));
        List<String> dimensions = List.of("t:d0", "t:d1", "t:d2", "t:d3", "t:d4", "t:d5", "t:d6", "t:d7");
        List<String> lockedClicks = new ArrayList<>();
        // Eight dimensions, with t:d3 left out of the unlocked set. A click on a locked entry goes
        // to lockedClicks instead of selecting it.
        DimensionDropdownWidget dropdown = new DimensionDropdownWidget(100, 20, 100, 20, dimensions,
                Set.of("t:d0", "t:d1", "t:d2", "t:d4", "t:d5", "t:d6", "t:d7"), "t:d0", lockedClicks::add);
        // The panel starts at y 42; rows of 18 from y 48; the page row at y 156, "<" left of x 86, ">" right of x 214.
        assertTrue(dropdown.m_6375_(150, 30, 0));
        assertTrue(dropdown.isExpanded());
        // Row 3 is at y 48 + 54 + 5 = 107, the fourth entry, t:d3. Because it is locked, it is
        // reported and the list stays open.
        dropdown.m_6375_(150, 48 + 3 * 18 + 5, 0);
        assertEquals(List.of("t:d3"), lockedClicks);
        assertTrue(dropdown.isExpanded());
        // Row 2 at y 89 selects t:d2, and a selection closes the list.
        dropdown.m_6375_(150, 48 + 2 * 18 + 5, 0);
        assertEquals("t:d2", dropdown.getSelectedDimension());
        assertFalse(dropdown.isExpanded());

        dropdown.m_6375_(150, 30, 0);
        // With rows from y 48 and the page row at y 156, six rows fit on a page, so eight entries
        // make two pages. The ">" click at x 230 shows d6, d7 and 2/2, and "<" at x 70 goes back
        // to d0 through d5.
        dropdown.m_6375_(230, 160, 0);
        assertTrue(rendered(dropdown).containsAll(List.of("d6", "d7", "2/2")));
        dropdown.m_6375_(70, 160, 0);
        assertTrue(rendered(dropdown).containsAll(List.of("d0", "d5", "1/2")));
        dropdown.m_6375_(230, 160, 0);
        // On page two, row 1 (y 71) is the second entry there, t:d7.
        dropdown.m_6375_(150, 48 + 18 + 5, 0);
        assertEquals("t:d7", dropdown.getSelectedDimension());
    }

    private static List<String> tooltip(TestGame game, ItemStack stack) {
        return Screen.getTooltipFromItem(game.client("Steve"), stack).stream().map(Component::getString).toList();
    }

    private static List<String> structureNames(TestGame game) {
        return game.screen("Steve").stream().filter(s -> s.x() == STRUCTURE_NAME_X).map(GuiGraphics.DrawnString::text).toList();
    }

    private static List<String> texts(List<GuiGraphics.DrawnString> drawn) {
        return drawn.stream().map(GuiGraphics.DrawnString::text).toList();
    }

    private static List<String> rendered(DimensionDropdownWidget dropdown) {
        GuiGraphics graphics = new GuiGraphics();
        // Draws the widget into a fresh GuiGraphics and returns the texts it recorded.
        dropdown.m_88315_(graphics, 0, 0, 0F);
        return texts(graphics.getDrawn());
    }
}
