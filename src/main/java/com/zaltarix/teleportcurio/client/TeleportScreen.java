package com.zaltarix.teleportcurio.client;

import com.zaltarix.teleportcurio.data.StructureEntry;
import com.zaltarix.teleportcurio.data.WaypointRecord;
import com.zaltarix.teleportcurio.network.ModNetwork;
import com.zaltarix.teleportcurio.network.packets.DeleteWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.OpenWaypointScreenPacket;
import com.zaltarix.teleportcurio.network.packets.RandomStructureTravelPacket;
import com.zaltarix.teleportcurio.network.packets.RequestLocateStructurePacket;
import com.zaltarix.teleportcurio.network.packets.RequestPlayerTeleportPacket;
import com.zaltarix.teleportcurio.network.packets.SaveWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.StructureLocateResultPacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToLocatedStructurePacket;
import com.zaltarix.teleportcurio.network.packets.TeleportToWaypointPacket;
import com.zaltarix.teleportcurio.network.packets.UpdateAutoAcceptRequestsPacket;
import com.zaltarix.teleportcurio.network.packets.UpdatePinnedStatePacket;
import com.zaltarix.teleportcurio.network.packets.UpdateWaypointNotePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TeleportScreen extends Screen {
    private static final int UI_WIDTH = 256;
    private static final int UI_HEIGHT = 256;
    private static final int TEXT = 0xFF000000;
    private static final int MUTED_TEXT = 0xFFC6C6C6;
    private static final int NOTE_TEXT = 0xFF000000;
    private static final int DANGER_TEXT = 0xFF000000;

    private static final int DIMENSION_X = 12;
    private static final int DIMENSION_Y = 65;
    private static final int DIMENSION_WIDTH = 70;
    private static final int DIMENSION_ROW_HEIGHT = 18;
    private static final int DIMENSION_ROWS = 7;

    private static final int LIST_X = 109;
    private static final int LIST_Y = 66;
    private static final int LIST_WIDTH = 123;
    private static final int LIST_ROW_HEIGHT = 8;
    private static final int LIST_ROW_STEP = 9;
    private static final int LIST_ROWS = 9;

    private static final int NOTE_INPUT_X = 147;
    private static final int NOTE_INPUT_Y = 174;
    private static final int NOTE_INPUT_WIDTH = 45;

    private static final int COORD_X_X = 156;
    private static final int COORD_Y_X = 182;
    private static final int COORD_Z_X = 212;
    private static final int COORD_Y = 185;

    private static final int TAB_DIMENSIONS_X = 9;
    private static final int TAB_PLAYERS_X = 88;
    private static final int TAB_STRUCTURES_X = 170;
    private static final int TAB_Y = 204;

    private static final int LIST_BUTTON_X = 217;
    private static final int LIST_BUTTON_Y_OFFSET = -1;

    private static final int DELETE_BUTTON_X = 233;
    private static final int DELETE_BUTTON_WIDTH = 12;
    private static final int DELETE_BUTTON_HEIGHT = 8;
    private static final int UPDATE_NOTE_BUTTON_Y = 173;

    private static final int PAGE_X = 165;
    private static final int PAGE_Y = 154;

    private static final int LOCKED_DIMENSION_NOTICE_BG_X = 97;
    private static final int LOCKED_DIMENSION_NOTICE_BG_Y = 216;
    private static final int LOCKED_DIMENSION_NOTICE_BG_WIDTH = 58;
    private static final int LOCKED_DIMENSION_NOTICE_BG_HEIGHT = 9;
    private static final int LOCKED_DIMENSION_NOTICE_X = 100;
    private static final int LOCKED_DIMENSION_NOTICE_Y = 217;
    private static final long LOCKED_DIMENSION_NOTICE_MS = 3000L;
    private static final long LOCKED_DIMENSION_NOTICE_FADE_MS = 1000L;
    private static final long CLIENT_STRUCTURE_LOCATE_TIMEOUT_MS = 12000L;

    private static final String LOCKED_DIMENSION_NOTICE = "这片星辰，你似乎还没有触及哦...";

    private static UUID LAST_SELECTED_WAYPOINT_ID;
    private static int LAST_LIST_PAGE;
    private static ViewTab LAST_TAB = ViewTab.WAYPOINTS;
    private static long NEXT_STRUCTURE_LOCATE_REQUEST_ID = 1L;

    private static final ResourceLocation BASE = texture("base");
    private static final ResourceLocation DIMENSION_ROW = texture("dimension_row");
    private static final ResourceLocation DIMENSION_ROW_SELECTED = texture("dimension_row_selected");
    private static final ResourceLocation WAYPOINT_ROW_A = texture("waypoint_row_a");
    private static final ResourceLocation WAYPOINT_ROW_B = texture("waypoint_row_b");
    private static final ResourceLocation TAB_DIMENSIONS = texture("tab_dimensions");
    private static final ResourceLocation TAB_DIMENSIONS_SELECTED = texture("tab_dimensions_selected");
    private static final ResourceLocation TAB_PLAYERS = texture("tab_players");
    private static final ResourceLocation TAB_PLAYERS_SELECTED = texture("tab_players_selected");
    private static final ResourceLocation TAB_STRUCTURES = texture("tab_structures");
    private static final ResourceLocation TAB_STRUCTURES_SELECTED = texture("tab_structures_selected");
    private static final ResourceLocation SCROLLBAR_TRACK = texture("scrollbar_track");
    private static final ResourceLocation SCROLLBAR_THUMB = texture("scrollbar_thumb");
    private static final ResourceLocation PIN_ON = texture("pin_on");
    private static final ResourceLocation PIN_OFF = texture("pin_off");
    private static final ResourceLocation USE_CURRENT_BUTTON = texture("use_current_button");
    private static final ResourceLocation SAVE_BUTTON = texture("save_button");
    private static final ResourceLocation SMALL_BUTTON_PRESSED = texture("small_button_pressed");
    private static final ResourceLocation TELEPORT_BUTTON = texture("teleport_button");
    private static final ResourceLocation TELEPORT_BUTTON_PRESSED = texture("teleport_button_pressed");
    private static final ResourceLocation DELETE_BUTTON = texture("delete_button");
    private static final ResourceLocation NOTE_BOX = texture("note_box");
    private static final ResourceLocation LOCKED_DIMENSION_NOTICE_BOX = texture("locked_dimension_notice");
    private static final ResourceLocation PAGE_PREV = texture("page_prev");
    private static final ResourceLocation PAGE_PREV_PRESSED = texture("page_prev_pressed");
    private static final ResourceLocation PAGE_NEXT = texture("page_next");
    private static final ResourceLocation PAGE_NEXT_PRESSED = texture("page_next_pressed");
    private static final ResourceLocation WAYPOINT_FONT =
            ResourceLocation.fromNamespaceAndPath("wayfarers_star", "waypoint");
    private static final ResourceLocation WAYPOINT_SMALL_FONT =
            ResourceLocation.fromNamespaceAndPath("wayfarers_star", "waypoint_small");
    private static final ResourceLocation WAYPOINT_TINY_FONT =
            ResourceLocation.fromNamespaceAndPath("wayfarers_star", "waypoint_tiny");
    private static final ResourceLocation WAYPOINT_NOTICE_FONT =
            ResourceLocation.fromNamespaceAndPath("wayfarers_star", "waypoint_notice");

    private final List<String> dimensions;
    private final Set<String> unlockedDimensions;
    private final List<String> pinnedDimensions;
    private final List<UUID> pinnedWaypoints;
    private final String currentDimension;
    private final double currentX;
    private final double currentY;
    private final double currentZ;
    private final List<WaypointRecord> waypoints;
    private final List<String> onlinePlayers;
    private final List<StructureEntry> structures;
    private final Map<String, LocatedStructure> locatedStructures = new HashMap<>();

    private boolean autoAcceptRequests;

    private EditBox noteBox;
    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private InvisibleButton useCurrentButton;
    private InvisibleButton saveButton;
    private InvisibleButton updateNoteButton;
    private InvisibleButton autoAcceptButton;
    private InvisibleButton nextPageButton;
    private InvisibleButton previousPageButton;
    private int leftPos;
    private int topPos;
    private float uiScale;
    private String selectedDimension;
    private UUID selectedWaypointId;
    private String selectedStructureKey;
    private String pendingStructureLocateKey;
    private long pendingStructureLocateRequestId;
    private long structureLocateDeadlineMs;
    private String structureSearch = "";
    private boolean structureLocateInProgress;
    private long structureTeleportBusyUntil;
    private int dimensionScroll;
    private int listPage;
    private ViewTab currentTab;
    private long lockedDimensionNoticeUntil;
    private String lockedDimensionNotice = LOCKED_DIMENSION_NOTICE;
    private int structureCacheVersion;
    private String visibleStructuresCacheKey = "";
    private List<StructureEntry> visibleStructuresCache = List.of();
    private String structureDimensionsCacheKey = "";
    private List<String> structureDimensionsCache = List.of();

    public TeleportScreen(OpenWaypointScreenPacket packet) {
        super(Component.m_237115_("screen.mitsuha_tools_teleport.title"));
        this.dimensions = new ArrayList<>(packet.dimensions());
        this.unlockedDimensions = new HashSet<>(packet.unlockedDimensions());
        this.currentDimension = packet.currentDimension();
        this.selectedDimension = packet.currentDimension();
        this.currentX = packet.currentX();
        this.currentY = packet.currentY();
        this.currentZ = packet.currentZ();
        this.waypoints = new ArrayList<>(packet.waypoints());
        this.onlinePlayers = new ArrayList<>(packet.onlinePlayers());
        this.structures = new ArrayList<>(packet.structures());
        this.autoAcceptRequests = packet.autoAcceptRequests();
        this.pinnedDimensions = new ArrayList<>(packet.pinnedDimensions());
        this.pinnedWaypoints = new ArrayList<>(packet.pinnedWaypoints());
        this.pinnedWaypoints.removeIf(waypointId ->
                this.waypoints.stream().noneMatch(waypoint -> waypoint.id().equals(waypointId)));
        this.listPage = LAST_LIST_PAGE;
        this.currentTab = LAST_TAB == null ? ViewTab.WAYPOINTS : LAST_TAB;
        this.selectedWaypointId = LAST_SELECTED_WAYPOINT_ID;

        WaypointRecord selectedWaypoint = getSelectedWaypoint();
        if (selectedWaypoint == null) {
            this.selectedWaypointId = null;
        } else if (this.currentTab != ViewTab.STRUCTURES) {
            this.selectedDimension = selectedWaypoint.dimensionId();
        }

        int selectedIndex = Math.max(0, getSortedDimensions().indexOf(this.selectedDimension));
        this.dimensionScroll = Math.max(0, selectedIndex - 6);
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        this.uiScale = calculateUiScale();
        this.leftPos = Math.round((this.f_96543_ - UI_WIDTH * this.uiScale) / 2.0F);
        this.topPos = Math.round((this.f_96544_ - UI_HEIGHT * this.uiScale) / 2.0F);
        this.ensureSelectedStructureDimension();
        this.dimensionScroll = clamp(this.dimensionScroll, 0, getMaxDimensionScroll());
        this.listPage = clamp(this.listPage, 0, getTotalListPages() - 1);
        LAST_LIST_PAGE = this.listPage;
        LAST_TAB = this.currentTab;
        // A rebuild keeps what the user typed; switchList clears noteBox so a new tab refills the boxes.
        String[] typed = noteBox == null || isStructureTab() ? null
                : new String[] {noteBox.m_94155_(), xBox.m_94155_(), yBox.m_94155_(), zBox.m_94155_()};

        noteBox = editBox(NOTE_INPUT_X, NOTE_INPUT_Y, NOTE_INPUT_WIDTH, 9,
                Component.m_237115_("screen.mitsuha_tools_teleport.note"));
        noteBox.m_94199_(120);
        setInvisibleText(noteBox);
        noteBox.m_94144_(isStructureTab() ? structureSearch : typed != null ? typed[0] : currentNoteText());
        m_142416_(noteBox);

        xBox = coordinateBox(COORD_X_X, COORD_Y, getInputX());
        yBox = coordinateBox(COORD_Y_X, COORD_Y, getInputY());
        zBox = coordinateBox(COORD_Z_X, COORD_Y, getInputZ());
        if (typed != null) {
            xBox.m_94144_(typed[1]);
            yBox.m_94144_(typed[2]);
            zBox.m_94144_(typed[3]);
        }
        m_142416_(xBox);
        m_142416_(yBox);
        m_142416_(zBox);
        if (isStructureTab()) {
            updateStructureCoordinateBoxes();
        }

        useCurrentButton = addButton(102, 174, 39, 9,
                Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_teleport_current"
                        : "screen.mitsuha_tools_teleport.use_current"),
                isStructureTab() ? this::teleportCurrentStructure : this::fillCurrentLocation);
        saveButton = addButton(102, 186, 39, 9,
                Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_random_travel"
                        : "screen.mitsuha_tools_teleport.save"),
                isStructureTab() ? this::randomStructureTravel : this::saveWaypoint);
        updateNoteButton = addButton(LIST_BUTTON_X, UPDATE_NOTE_BUTTON_Y, DELETE_BUTTON_WIDTH + 4, 9,
                Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_search"
                        : "screen.mitsuha_tools_teleport.update_note"),
                isStructureTab() ? this::applyStructureSearch : this::updateSelectedNote);

        if (currentTab == ViewTab.PLAYERS) {
            autoAcceptButton = addButton(LIST_X, LIST_Y - 11, 54, 9,
                    Component.m_237115_("screen.mitsuha_tools_teleport.auto_accept"),
                    this::toggleAutoAccept);
        } else {
            autoAcceptButton = null;
        }
        addButton(TAB_DIMENSIONS_X, TAB_Y, 73, 19,
                Component.m_237115_("screen.mitsuha_tools_teleport.list_waypoints"),
                () -> switchList(ViewTab.WAYPOINTS));
        addButton(TAB_PLAYERS_X, TAB_Y, 77, 19,
                Component.m_237115_("screen.mitsuha_tools_teleport.list_players"),
                () -> switchList(ViewTab.PLAYERS));
        addButton(TAB_STRUCTURES_X, TAB_Y, 77, 19,
                Component.m_237115_("screen.mitsuha_tools_teleport.list_structures"),
                () -> switchList(ViewTab.STRUCTURES));
        previousPageButton = addButton(PAGE_X - 9, PAGE_Y - 4, 9, 12,
                Component.m_237113_("<"), this::previousPage);
        nextPageButton = addButton(PAGE_X + 12, PAGE_Y - 4, 9, 12,
                Component.m_237113_(">"), this::nextPage);

        if (currentTab == ViewTab.PLAYERS) {
            addPlayerButtons();
        } else if (isStructureTab()) {
            addStructureButtons();
        } else {
            addWaypointButtons();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (structureLocateInProgress
                && structureLocateDeadlineMs > 0L
                && System.currentTimeMillis() >= structureLocateDeadlineMs) {
            structureLocateInProgress = false;
            pendingStructureLocateKey = null;
            pendingStructureLocateRequestId = 0L;
            structureLocateDeadlineMs = 0L;
            showNotice(Component.m_237115_("message.mitsuha_tools_teleport.structure_locate_failed").getString());
        }
    }

    private InvisibleButton addButton(int x, int y, int width, int height, Component message, Runnable action) {
        InvisibleButton button = new InvisibleButton(x, y, width, height, message, action);
        m_142416_(button);
        return button;
    }

    private EditBox editBox(int x, int y, int width, int height, Component message) {
        EditBox box = new HiddenEditBox(this.f_96547_, x, y, width, height, message);
        box.m_94182_(false);
        box.m_94202_(NOTE_TEXT);
        return box;
    }

    private EditBox coordinateBox(int x, int y, double value) {
        EditBox box = editBox(x, y, 22, 8, Component.m_237119_());
        box.m_94144_(formatCoordinate(value));
        setInvisibleText(box);
        return box;
    }

    // The boxes only handle input; their text is drawn by renderInputText.
    private static void setInvisibleText(EditBox box) {
        box.m_94202_(0x00000000);
        box.m_94205_(0x00000000);
    }

    private void addWaypointButtons() {
        List<WaypointRecord> sorted = getSortedWaypoints();
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, sorted.size());
        for (int i = start; i < end; i++) {
            WaypointRecord waypoint = sorted.get(i);
            int rowY = LIST_Y + (i - start) * LIST_ROW_STEP;
            addButton(LIST_X, rowY, 9, LIST_ROW_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.pin"),
                    () -> togglePinnedWaypoint(waypoint.id()));
            addButton(LIST_X + 10, rowY, 90, LIST_ROW_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.select_waypoint"),
                    () -> selectWaypoint(waypoint));
            addButton(LIST_BUTTON_X, rowY + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_WIDTH, DELETE_BUTTON_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.teleport"),
                    () -> ModNetwork.CHANNEL.sendToServer(new TeleportToWaypointPacket(waypoint.id())));
            addButton(DELETE_BUTTON_X, rowY, DELETE_BUTTON_WIDTH, DELETE_BUTTON_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.delete"),
                    () -> ModNetwork.CHANNEL.sendToServer(new DeleteWaypointPacket(waypoint.id())));
        }
    }

    private void addPlayerButtons() {
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, onlinePlayers.size());
        for (int i = start; i < end; i++) {
            String playerName = onlinePlayers.get(i);
            int rowY = LIST_Y + (i - start) * LIST_ROW_STEP;
            addButton(LIST_BUTTON_X, rowY + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_X - LIST_BUTTON_X, DELETE_BUTTON_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.teleport"),
                    () -> ModNetwork.CHANNEL.sendToServer(new RequestPlayerTeleportPacket(playerName)));
        }
    }

    private void addStructureButtons() {
        List<StructureEntry> sorted = getVisibleStructures();
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, sorted.size());
        for (int i = start; i < end; i++) {
            StructureEntry structure = sorted.get(i);
            int rowY = LIST_Y + (i - start) * LIST_ROW_STEP;
            addButton(LIST_X, rowY, LIST_WIDTH - 19, LIST_ROW_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.select_structure"),
                    () -> selectStructure(structure));
            addButton(LIST_BUTTON_X, rowY + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_X - LIST_BUTTON_X, DELETE_BUTTON_HEIGHT,
                    Component.m_237115_("screen.mitsuha_tools_teleport.structure_locate"),
                    () -> locateStructure(structure));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int localMouseX = screenToLocalX(mouseX);
        int localMouseY = screenToLocalY(mouseY);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(leftPos, topPos, 0.0F);
        graphics.m_280168_().m_85841_(uiScale, uiScale, 1.0F);
        blit(graphics, BASE, 0, 0, UI_WIDTH, UI_HEIGHT);
        renderTabs(graphics);
        renderDimensions(graphics, localMouseX, localMouseY);
        renderMainList(graphics, localMouseX, localMouseY);
        renderActionButtons(graphics);
        if (currentTab == ViewTab.PLAYERS) {
            renderAutoAccept(graphics);
        }
        renderScrollbars(graphics);
        renderPage(graphics);
        renderLockedDimensionNotice(graphics);

        // Widgets live in the unscaled layout space, so they get local coordinates.
        super.m_88315_(graphics, localMouseX, localMouseY, partialTick);
        renderInputText(graphics);
        graphics.m_280168_().m_85849_();
        renderStructureTooltips(graphics, mouseX, mouseY);
    }

    private void renderTabs(GuiGraphics graphics) {
        blit(graphics, currentTab == ViewTab.WAYPOINTS ? TAB_DIMENSIONS_SELECTED : TAB_DIMENSIONS,
                TAB_DIMENSIONS_X, TAB_Y, 73, 19);
        blit(graphics, currentTab == ViewTab.PLAYERS ? TAB_PLAYERS_SELECTED : TAB_PLAYERS,
                TAB_PLAYERS_X, TAB_Y, 77, 19);
        blit(graphics, currentTab == ViewTab.STRUCTURES ? TAB_STRUCTURES_SELECTED : TAB_STRUCTURES,
                TAB_STRUCTURES_X, TAB_Y, 77, 19);
    }

    private void renderDimensions(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> sorted = getSortedDimensions();
        int end = Math.min(dimensionScroll + DIMENSION_ROWS, sorted.size());
        for (int i = dimensionScroll; i < end; i++) {
            String dimensionId = sorted.get(i);
            int y = DIMENSION_Y + (i - dimensionScroll) * DIMENSION_ROW_HEIGHT;
            boolean selected = dimensionId.equals(selectedDimension);
            boolean unlocked = unlockedDimensions.contains(dimensionId);
            blit(graphics, selected ? DIMENSION_ROW_SELECTED : DIMENSION_ROW,
                    DIMENSION_X, y, DIMENSION_WIDTH, DIMENSION_ROW_HEIGHT - 2);
            blit(graphics, pinnedDimensions.contains(dimensionId) ? PIN_ON : PIN_OFF,
                    DIMENSION_X + 2, y + 5, 7, 6);
            if (!selected && mouseX >= DIMENSION_X && mouseX < DIMENSION_X + DIMENSION_WIDTH
                    && mouseY >= y && mouseY < y + DIMENSION_ROW_HEIGHT - 2) {
                graphics.m_280509_(DIMENSION_X + 1, y + 1, DIMENSION_X + DIMENSION_WIDTH - 1, y + DIMENSION_ROW_HEIGHT - 3, 0x182FA843);
            }
            String dimensionName = DimensionNameHelper.getDisplayName(dimensionId);
            if (isStructureTab() && i == 0 && dimensionId.equals(currentDimension)) {
                dimensionName = Component.m_237115_("screen.mitsuha_tools_teleport.current_dimension_prefix").getString() + dimensionName;
            }
            drawFontString(graphics, trimTextToWidth(dimensionName, DIMENSION_WIDTH - 20, WAYPOINT_TINY_FONT),
                    DIMENSION_X + 16, y + 4, unlocked ? TEXT : MUTED_TEXT, WAYPOINT_TINY_FONT);
        }
    }

    private void renderMainList(GuiGraphics graphics, int mouseX, int mouseY) {
        if (currentTab == ViewTab.PLAYERS) {
            renderPlayers(graphics);
        } else if (isStructureTab()) {
            renderStructures(graphics, mouseX, mouseY);
        } else {
            renderWaypoints(graphics, mouseX, mouseY);
        }
    }

    private void renderWaypoints(GuiGraphics graphics, int mouseX, int mouseY) {
        List<WaypointRecord> sorted = getSortedWaypoints();
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, sorted.size());
        for (int i = start; i < end; i++) {
            WaypointRecord waypoint = sorted.get(i);
            int y = LIST_Y + (i - start) * LIST_ROW_STEP;
            blit(graphics, ((i - start) & 1) == 0 ? WAYPOINT_ROW_A : WAYPOINT_ROW_B,
                    LIST_X, y, LIST_WIDTH, LIST_ROW_HEIGHT);
            if (waypoint.id().equals(selectedWaypointId)) {
                graphics.m_280509_(LIST_X, y, LIST_X + LIST_WIDTH, y + LIST_ROW_HEIGHT, 0x242FA843);
            } else if (mouseX >= LIST_X && mouseX < LIST_X + LIST_WIDTH
                    && mouseY >= y && mouseY < y + LIST_ROW_HEIGHT) {
                graphics.m_280509_(LIST_X, y, LIST_X + LIST_WIDTH, y + LIST_ROW_HEIGHT, 0x142FA843);
            }
            blit(graphics, pinnedWaypoints.contains(waypoint.id()) ? PIN_ON : PIN_OFF,
                    LIST_X + 1, y + 1, 7, 6);
            String text = waypoint.note().isBlank()
                    ? Component.m_237115_("screen.mitsuha_tools_teleport.untitled").getString()
                    : waypoint.note();
            drawFontString(graphics, trimTextToWidth(text, 36, WAYPOINT_SMALL_FONT),
                    LIST_X + 9, y + 1, TEXT, WAYPOINT_SMALL_FONT);
            drawAdaptiveString(graphics, DimensionNameHelper.getDisplayName(waypoint.dimensionId()),
                    LIST_X + 32, y + 1, 28, TEXT);
            drawFontString(graphics, trimTextToWidth(String.format(Locale.ROOT, "%.0f %.0f %.0f", waypoint.x(), waypoint.y(), waypoint.z()), 39, WAYPOINT_SMALL_FONT),
                    LIST_X + 61, y + 1, TEXT, WAYPOINT_SMALL_FONT);
            blitPressedButton(graphics, getButtonAt(LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET),
                    TELEPORT_BUTTON, TELEPORT_BUTTON_PRESSED,
                    LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_WIDTH + 4, 9, DELETE_BUTTON_WIDTH + 3, DELETE_BUTTON_HEIGHT);
            drawFontString(graphics, trimTextToWidth(Component.m_237115_("screen.mitsuha_tools_teleport.teleport").getString(), 14, WAYPOINT_TINY_FONT),
                    LIST_BUTTON_X + 1, y, TEXT, WAYPOINT_TINY_FONT);
            blit(graphics, DELETE_BUTTON, DELETE_BUTTON_X, y, DELETE_BUTTON_WIDTH, DELETE_BUTTON_HEIGHT);
        }
    }

    private void renderPlayers(GuiGraphics graphics) {
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, onlinePlayers.size());
        for (int i = start; i < end; i++) {
            int y = LIST_Y + (i - start) * LIST_ROW_STEP;
            blit(graphics, ((i - start) & 1) == 0 ? WAYPOINT_ROW_A : WAYPOINT_ROW_B,
                    LIST_X, y, LIST_WIDTH, LIST_ROW_HEIGHT);
            drawFontString(graphics, trimTextToWidth(onlinePlayers.get(i), LIST_WIDTH - 31, WAYPOINT_SMALL_FONT),
                    LIST_X + 4, y + 1, TEXT, WAYPOINT_SMALL_FONT);
            blitPressedButton(graphics, getButtonAt(LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET),
                    TELEPORT_BUTTON, TELEPORT_BUTTON_PRESSED,
                    LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_X - LIST_BUTTON_X, 9, DELETE_BUTTON_X - LIST_BUTTON_X - 1, DELETE_BUTTON_HEIGHT);
            drawFontString(graphics, trimTextToWidth(Component.m_237115_("screen.mitsuha_tools_teleport.teleport").getString(), 14, WAYPOINT_TINY_FONT),
                    LIST_BUTTON_X + 1, y, TEXT, WAYPOINT_TINY_FONT);
        }
        if (onlinePlayers.isEmpty()) {
            drawFontString(graphics, trimTextToWidth(Component.m_237115_("screen.mitsuha_tools_teleport.no_online_players").getString(), LIST_WIDTH - 31, WAYPOINT_SMALL_FONT),
                    LIST_X + 4, LIST_Y + 2, MUTED_TEXT, WAYPOINT_SMALL_FONT);
        }
    }

    private void renderStructures(GuiGraphics graphics, int mouseX, int mouseY) {
        List<StructureEntry> sorted = getVisibleStructures();
        int start = listPage * LIST_ROWS;
        int end = Math.min(start + LIST_ROWS, sorted.size());
        for (int i = start; i < end; i++) {
            StructureEntry structure = sorted.get(i);
            int y = LIST_Y + (i - start) * LIST_ROW_STEP;
            String key = structureKey(structure);
            blit(graphics, ((i - start) & 1) == 0 ? WAYPOINT_ROW_A : WAYPOINT_ROW_B,
                    LIST_X, y, LIST_WIDTH, LIST_ROW_HEIGHT);
            if (key.equals(selectedStructureKey)) {
                graphics.m_280509_(LIST_X, y, LIST_X + LIST_WIDTH, y + LIST_ROW_HEIGHT, 0x242FA843);
            } else if (mouseX >= LIST_X && mouseX < LIST_X + LIST_WIDTH
                    && mouseY >= y && mouseY < y + LIST_ROW_HEIGHT) {
                graphics.m_280509_(LIST_X, y, LIST_X + LIST_WIDTH, y + LIST_ROW_HEIGHT, 0x142FA843);
            }
            drawFontString(graphics, trimTextToWidth(StructureNameHelper.getModDisplayName(structure.structureId()), 32, WAYPOINT_TINY_FONT),
                    LIST_X + 2, y + 1, TEXT, WAYPOINT_TINY_FONT);
            drawFontString(graphics, trimTextToWidth(StructureNameHelper.getStructureDisplayName(structure.structureId()), 45, WAYPOINT_TINY_FONT),
                    LIST_X + 35, y + 1, TEXT, WAYPOINT_TINY_FONT);
            drawFontString(graphics, trimTextToWidth(getStructureCoordinateText(key), 26, WAYPOINT_TINY_FONT),
                    LIST_X + 80, y + 1, TEXT, WAYPOINT_TINY_FONT);
            blitPressedButton(graphics, getButtonAt(LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET),
                    TELEPORT_BUTTON, TELEPORT_BUTTON_PRESSED,
                    LIST_BUTTON_X, y + LIST_BUTTON_Y_OFFSET, DELETE_BUTTON_X - LIST_BUTTON_X, 9, DELETE_BUTTON_X - LIST_BUTTON_X - 1, DELETE_BUTTON_HEIGHT);
            drawFontString(graphics, trimTextToWidth(Component.m_237115_("screen.mitsuha_tools_teleport.structure_locate").getString(), 14, WAYPOINT_TINY_FONT),
                    LIST_BUTTON_X + 1, y, TEXT, WAYPOINT_TINY_FONT);
        }
        if (sorted.isEmpty()) {
            drawFontString(graphics, trimTextToWidth(Component.m_237115_("screen.mitsuha_tools_teleport.no_structures").getString(), LIST_WIDTH - 31, WAYPOINT_SMALL_FONT),
                    LIST_X + 4, LIST_Y + 2, MUTED_TEXT, WAYPOINT_SMALL_FONT);
        }
    }

    private void renderActionButtons(GuiGraphics graphics) {
        blit(graphics, NOTE_BOX, NOTE_INPUT_X - 1, NOTE_INPUT_Y, 63, 9);
        blitSmallButton(graphics, useCurrentButton, USE_CURRENT_BUTTON,
                Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_teleport_current_short"
                        : "screen.mitsuha_tools_teleport.use_current").getString());
        blitSmallButton(graphics, saveButton, SAVE_BUTTON,
                Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_random_travel_short"
                        : "screen.mitsuha_tools_teleport.save").getString());
        blitPressedButton(graphics, updateNoteButton, TELEPORT_BUTTON, TELEPORT_BUTTON_PRESSED,
                LIST_BUTTON_X, UPDATE_NOTE_BUTTON_Y, DELETE_BUTTON_WIDTH + 4, 9, DELETE_BUTTON_WIDTH + 3, DELETE_BUTTON_HEIGHT);
        drawFontString(graphics, trimTextToWidth(Component.m_237115_(isStructureTab()
                        ? "screen.mitsuha_tools_teleport.structure_search"
                        : "screen.mitsuha_tools_teleport.update_note_short").getString(),
                        14, WAYPOINT_TINY_FONT),
                LIST_BUTTON_X + 1, UPDATE_NOTE_BUTTON_Y + 1, TEXT, WAYPOINT_TINY_FONT);
    }

    private void renderAutoAccept(GuiGraphics graphics) {
        blit(graphics, autoAcceptRequests ? PIN_ON : PIN_OFF, LIST_X, LIST_Y - 10, 7, 6);
        drawSmallString(graphics, Component.m_237115_("screen.mitsuha_tools_teleport.auto_accept").getString(),
                LIST_X + 9, LIST_Y - 9, TEXT, 0.62F);
    }

    private void renderInputText(GuiGraphics graphics) {
        String noteText = trimTextToWidth(getNoteInputDisplayText(), 62, WAYPOINT_FONT);
        String xText = trimTextToWidth(xBox.m_94155_(), 34, WAYPOINT_FONT);
        String yText = trimTextToWidth(yBox.m_94155_(), 34, WAYPOINT_FONT);
        String zText = trimTextToWidth(zBox.m_94155_(), 34, WAYPOINT_FONT);
        drawSmallString(graphics, noteText, NOTE_INPUT_X + 2, NOTE_INPUT_Y + 1, TEXT, 0.65F);
        drawSmallString(graphics, xText, COORD_X_X, COORD_Y + 1, TEXT, 0.65F);
        drawSmallString(graphics, yText, COORD_Y_X, COORD_Y + 1, TEXT, 0.65F);
        drawSmallString(graphics, zText, COORD_Z_X, COORD_Y + 1, TEXT, 0.65F);
        renderInputCaret(graphics, noteBox, noteText, NOTE_INPUT_X + 2, NOTE_INPUT_Y + 1, 0.65F);
        if (!isStructureTab()) {
            renderInputCaret(graphics, xBox, xText, COORD_X_X, COORD_Y + 1, 0.65F);
            renderInputCaret(graphics, yBox, yText, COORD_Y_X, COORD_Y + 1, 0.65F);
            renderInputCaret(graphics, zBox, zText, COORD_Z_X, COORD_Y + 1, 0.65F);
        }
    }

    private void blitSmallButton(GuiGraphics graphics, InvisibleButton button, ResourceLocation normalTexture, String text) {
        boolean pressed = button != null && button.isPressed();
        int x = button.m_252754_() + (pressed ? 1 : 0);
        int y = button.m_252907_() + (pressed ? 1 : 0);
        blit(graphics, pressed ? SMALL_BUTTON_PRESSED : normalTexture, x, y,
                pressed ? 38 : 39, pressed ? 8 : 9);
        drawSmallString(graphics, text, x + 3, y, TEXT, 0.55F);
    }

    private void blitPressedButton(GuiGraphics graphics, InvisibleButton button, ResourceLocation normalTexture,
                                   ResourceLocation pressedTexture, int x, int y, int width, int height,
                                   int pressedWidth, int pressedHeight) {
        boolean pressed = button != null && button.isPressed();
        blit(graphics, pressed ? pressedTexture : normalTexture, x + (pressed ? 1 : 0), y + (pressed ? 1 : 0),
                pressed ? pressedWidth : width, pressed ? pressedHeight : height);
    }

    private void renderScrollbars(GuiGraphics graphics) {
        blit(graphics, SCROLLBAR_TRACK, DIMENSION_X + DIMENSION_WIDTH + 1, DIMENSION_Y + 1, 5, DIMENSION_ROWS * DIMENSION_ROW_HEIGHT - 4);
        int max = getMaxDimensionScroll();
        int thumbY = max > 0 ? DIMENSION_Y + 2 + Math.round((dimensionScroll / (float) max) * 93) : DIMENSION_Y + 12;
        blit(graphics, SCROLLBAR_THUMB, DIMENSION_X + DIMENSION_WIDTH + 2, thumbY, 3, 27);
    }

    private void renderPage(GuiGraphics graphics) {
        blitPressedButton(graphics, previousPageButton, PAGE_PREV, PAGE_PREV_PRESSED,
                PAGE_X - 9, PAGE_Y - 4, 9, 12, 8, 11);
        blitPressedButton(graphics, nextPageButton, PAGE_NEXT, PAGE_NEXT_PRESSED,
                PAGE_X + 12, PAGE_Y - 4, 9, 12, 8, 11);
        drawSmallString(graphics, (listPage + 1) + "/" + getTotalListPages(), PAGE_X, PAGE_Y, TEXT, 0.7F);
    }

    private void renderLockedDimensionNotice(GuiGraphics graphics) {
        long remaining = lockedDimensionNoticeUntil - System.currentTimeMillis();
        if (remaining <= 0L) {
            return;
        }
        int alpha = remaining >= LOCKED_DIMENSION_NOTICE_FADE_MS
                ? 255
                : Math.max(0, Math.min(255, Math.round(remaining / (float) LOCKED_DIMENSION_NOTICE_FADE_MS * 255)));
        int color = alpha << 24;
        float alphaFloat = alpha / 255F;
        RenderSystem.setShaderColor(1F, 1F, 1F, alphaFloat);
        blit(graphics, LOCKED_DIMENSION_NOTICE_BOX,
                LOCKED_DIMENSION_NOTICE_BG_X, LOCKED_DIMENSION_NOTICE_BG_Y,
                LOCKED_DIMENSION_NOTICE_BG_WIDTH, LOCKED_DIMENSION_NOTICE_BG_HEIGHT);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        drawNoticeString(graphics, lockedDimensionNotice, LOCKED_DIMENSION_NOTICE_X, LOCKED_DIMENSION_NOTICE_Y, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int localMouseX = screenToLocalX(mouseX);
        int localMouseY = screenToLocalY(mouseY);
        if (button == 0 && focusInputAt(localMouseX, localMouseY)) {
            return true;
        }
        if (button == 0 && handleDimensionClick(localMouseX, localMouseY)) {
            return true;
        }
        return super.m_6375_(localMouseX, localMouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return super.m_6348_(screenToLocalX(mouseX), screenToLocalY(mouseY), button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        EditBox focusedBox = getFocusedInput();
        String previousSearch = structureSearch;
        if (focusedBox != null && focusedBox.m_7933_(keyCode, scanCode, modifiers)) {
            refreshStructureSearchIfChanged(previousSearch);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        EditBox focusedBox = getFocusedInput();
        if (focusedBox != null) {
            String previousSearch = structureSearch;
            boolean handled = focusedBox.m_5534_(codePoint, modifiers);
            refreshStructureSearchIfChanged(previousSearch);
            return handled;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(screenToLocalX(mouseX), screenToLocalY(mouseY), button, dragX / uiScale, dragY / uiScale);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int localMouseX = screenToLocalX(mouseX);
        int localMouseY = screenToLocalY(mouseY);
        if (isInsideDimensionList(localMouseX, localMouseY) && getMaxDimensionScroll() > 0) {
            dimensionScroll = clamp(dimensionScroll - (int) Math.signum(delta), 0, getMaxDimensionScroll());
            this.m_7856_();
            return true;
        }
        if (isInsideMainList(localMouseX, localMouseY) && getTotalListPages() > 1) {
            listPage = clamp(listPage - (int) Math.signum(delta), 0, getTotalListPages() - 1);
            this.m_7856_();
            return true;
        }
        return super.m_6050_(localMouseX, localMouseY, delta);
    }

    private boolean handleDimensionClick(int mouseX, int mouseY) {
        if (!isInsideDimensionList(mouseX, mouseY)) {
            return false;
        }
        List<String> sorted = getSortedDimensions();
        int index = dimensionScroll + (mouseY - DIMENSION_Y) / DIMENSION_ROW_HEIGHT;
        if (index < 0 || index >= sorted.size()) {
            return false;
        }
        String dimensionId = sorted.get(index);
        if (mouseX < DIMENSION_X + 14) {
            togglePinnedDimension(dimensionId);
            return true;
        }
        if (unlockedDimensions.contains(dimensionId)) {
            selectedDimension = dimensionId;
            listPage = 0;
            LAST_LIST_PAGE = listPage;
            selectedWaypointId = null;
            LAST_SELECTED_WAYPOINT_ID = null;
            selectedStructureKey = null;
            noteBox.m_94144_(isStructureTab() ? structureSearch : currentNoteText());
            this.m_7856_();
        } else {
            showLockedDimensionMessage();
        }
        return true;
    }

    private void selectWaypoint(WaypointRecord waypoint) {
        selectedWaypointId = waypoint.id();
        LAST_SELECTED_WAYPOINT_ID = waypoint.id();
        selectedDimension = waypoint.dimensionId();
        xBox.m_94144_(formatCoordinate(waypoint.x()));
        yBox.m_94144_(formatCoordinate(waypoint.y()));
        zBox.m_94144_(formatCoordinate(waypoint.z()));
        noteBox.m_94144_(waypoint.note());
        focusBox(noteBox);
    }

    private void fillCurrentLocation() {
        selectedDimension = currentDimension;
        int index = Math.max(0, getSortedDimensions().indexOf(currentDimension));
        dimensionScroll = clamp(index - 6, 0, getMaxDimensionScroll());
        xBox.m_94144_(formatCoordinate(currentX));
        yBox.m_94144_(formatCoordinate(currentY));
        zBox.m_94144_(formatCoordinate(currentZ));
        selectedWaypointId = null;
        LAST_SELECTED_WAYPOINT_ID = null;
        focusBox(noteBox);
    }

    private void saveWaypoint() {
        try {
            double x = Double.parseDouble(xBox.m_94155_().trim());
            double y = Double.parseDouble(yBox.m_94155_().trim());
            double z = Double.parseDouble(zBox.m_94155_().trim());
            LAST_LIST_PAGE = listPage;
            LAST_TAB = currentTab;
            ModNetwork.CHANNEL.sendToServer(new SaveWaypointPacket(noteBox.m_94155_(), getSelectedDimension(), x, y, z));
        } catch (NumberFormatException exception) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(
                        Component.m_237115_("message.mitsuha_tools_teleport.invalid_coordinates")
                                .m_130940_(ChatFormatting.RED),
                        true);
            }
        }
    }

    private void updateSelectedNote() {
        if (selectedWaypointId != null) {
            String note = noteBox.m_94155_();
            if (note.isBlank() || note.equals(Component.m_237115_("screen.mitsuha_tools_teleport.untitled").getString())) {
                note = "";
            }
            ModNetwork.CHANNEL.sendToServer(new UpdateWaypointNotePacket(selectedWaypointId, note));
        }
    }

    private void selectStructure(StructureEntry structure) {
        selectedStructureKey = structureKey(structure);
        LocatedStructure located = locatedStructures.get(selectedStructureKey);
        if (located != null) {
            xBox.m_94144_(String.valueOf(located.x()));
            yBox.m_94144_("~");
            zBox.m_94144_(String.valueOf(located.z()));
        }
    }

    private void locateStructure(StructureEntry structure) {
        if (structureLocateInProgress) {
            showNotice(Component.m_237115_("message.mitsuha_tools_teleport.structure_locating").getString());
            return;
        }
        if (isStructureTeleportBusy()) {
            showNotice(Component.m_237115_("message.mitsuha_tools_teleport.structure_teleport_loading").getString());
            return;
        }
        if (!unlockedDimensions.contains(structure.dimensionId())) {
            showLockedDimensionMessage();
            return;
        }
        selectStructure(structure);
        long requestId = NEXT_STRUCTURE_LOCATE_REQUEST_ID++;
        // Request id 0 means "nothing pending", so skip it on overflow.
        if (NEXT_STRUCTURE_LOCATE_REQUEST_ID <= 0L) {
            NEXT_STRUCTURE_LOCATE_REQUEST_ID = 1L;
        }
        structureLocateInProgress = true;
        pendingStructureLocateKey = structureKey(structure);
        pendingStructureLocateRequestId = requestId;
        structureLocateDeadlineMs = System.currentTimeMillis() + CLIENT_STRUCTURE_LOCATE_TIMEOUT_MS;
        ModNetwork.CHANNEL.sendToServer(new RequestLocateStructurePacket(structure.structureId(), structure.dimensionId(), requestId));
    }

    private void applyStructureSearch() {
        structureSearch = noteBox.m_94155_();
        ensureSelectedStructureDimension();
        listPage = 0;
        selectedStructureKey = null;
        this.m_7856_();
    }

    private void teleportCurrentStructure() {
        if (isStructureTeleportBusy()) {
            showNotice(Component.m_237115_("message.mitsuha_tools_teleport.structure_teleport_loading").getString());
            return;
        }
        LocatedStructure located = selectedStructureKey == null ? null : locatedStructures.get(selectedStructureKey);
        if (located != null) {
            structureTeleportBusyUntil = System.currentTimeMillis() + 10_000L;
            ModNetwork.CHANNEL.sendToServer(new TeleportToLocatedStructurePacket(
                    located.structureId(), located.dimensionId(), located.x(), located.z()));
        } else {
            showNotice(Component.m_237115_("message.mitsuha_tools_teleport.structure_no_located_target").getString());
        }
    }

    private void randomStructureTravel() {
        if (!unlockedDimensions.contains(getSelectedDimension())) {
            showLockedDimensionMessage();
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new RandomStructureTravelPacket(getSelectedDimension()));
    }

    private void switchList(ViewTab tab) {
        if (currentTab != tab) {
            currentTab = tab;
            listPage = 0;
            if (tab == ViewTab.STRUCTURES) {
                selectedDimension = currentDimension;
                selectedStructureKey = null;
                pendingStructureLocateKey = null;
                pendingStructureLocateRequestId = 0L;
                structureLocateInProgress = false;
                structureLocateDeadlineMs = 0L;
                structureTeleportBusyUntil = 0L;
            }
            LAST_TAB = currentTab;
            noteBox = null;
            this.m_7856_();
        }
    }

    private void toggleAutoAccept() {
        autoAcceptRequests = !autoAcceptRequests;
        ModNetwork.CHANNEL.sendToServer(new UpdateAutoAcceptRequestsPacket(autoAcceptRequests));
        this.m_7856_();
    }

    private void previousPage() {
        listPage = clamp(listPage - 1, 0, getTotalListPages() - 1);
        this.m_7856_();
    }

    private void nextPage() {
        listPage = clamp(listPage + 1, 0, getTotalListPages() - 1);
        this.m_7856_();
    }

    private void togglePinnedDimension(String dimensionId) {
        if (!pinnedDimensions.remove(dimensionId)) {
            pinnedDimensions.add(dimensionId);
        }
        dimensionScroll = clamp(dimensionScroll, 0, getMaxDimensionScroll());
        syncPinnedState();
        this.m_7856_();
    }

    private void togglePinnedWaypoint(UUID waypointId) {
        if (!pinnedWaypoints.remove(waypointId)) {
            pinnedWaypoints.add(waypointId);
        }
        syncPinnedState();
        this.m_7856_();
    }

    private void syncPinnedState() {
        ModNetwork.CHANNEL.sendToServer(new UpdatePinnedStatePacket(new ArrayList<>(pinnedDimensions), new ArrayList<>(pinnedWaypoints)));
    }

    private List<String> getSortedDimensions() {
        if (isStructureTab()) {
            return getSortedStructureDimensions();
        }
        return dimensions.stream()
                .sorted(Comparator.comparingInt(this::getPinnedDimensionOrder)
                        .thenComparing(id -> !unlockedDimensions.contains(id))
                        .thenComparing(DimensionNameHelper::getDisplayName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private int getPinnedDimensionOrder(String dimensionId) {
        int index = pinnedDimensions.indexOf(dimensionId);
        return index >= 0 ? index : Integer.MAX_VALUE;
    }

    private List<WaypointRecord> getSortedWaypoints() {
        return waypoints.stream()
                .sorted(Comparator.comparingInt((WaypointRecord waypoint) -> getPinnedWaypointOrder(waypoint.id()))
                        .thenComparingInt(waypoint -> getWaypointOriginalOrder(waypoint.id())))
                .toList();
    }

    private List<StructureEntry> getVisibleStructures() {
        String selected = getSelectedDimension();
        String search = structureSearch.trim();
        String cacheKey = selected + '\u0000' + search + '\u0000' + structureCacheVersion;
        if (cacheKey.equals(visibleStructuresCacheKey)) {
            return visibleStructuresCache;
        }
        visibleStructuresCacheKey = cacheKey;
        visibleStructuresCache = structures.stream()
                .filter(structure -> structure.dimensionId().equals(selected))
                .filter(structure -> StructureNameHelper.matches(structure.structureId(), search))
                .sorted(Comparator.comparing(
                                (StructureEntry structure) -> StructureNameHelper.getModDisplayName(structure.structureId()),
                                String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(structure -> StructureNameHelper.getStructureDisplayName(structure.structureId()),
                                String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(StructureEntry::structureId, String.CASE_INSENSITIVE_ORDER))
                .toList();
        return visibleStructuresCache;
    }

    private List<String> getSortedStructureDimensions() {
        List<String> sorted = getStructureResultDimensions(structureSearch.trim());
        List<String> result = new ArrayList<>();
        if (dimensions.contains(currentDimension)) {
            result.add(currentDimension);
        }
        for (String dimensionId : sorted) {
            if (!result.contains(dimensionId)) {
                result.add(dimensionId);
            }
        }
        return result;
    }

    private List<String> getStructureResultDimensions(String search) {
        String cacheKey = search + '\u0000' + structureCacheVersion;
        if (cacheKey.equals(structureDimensionsCacheKey)) {
            return structureDimensionsCache;
        }
        structureDimensionsCacheKey = cacheKey;
        structureDimensionsCache = structures.stream()
                .filter(structure -> StructureNameHelper.matches(structure.structureId(), search))
                .map(StructureEntry::dimensionId)
                .distinct()
                .sorted(Comparator.<String>comparingInt(id -> unlockedDimensions.contains(id) ? 0 : 1)
                        .thenComparing(DimensionNameHelper::getDisplayName, String.CASE_INSENSITIVE_ORDER))
                .toList();
        return structureDimensionsCache;
    }

    private int getPinnedWaypointOrder(UUID waypointId) {
        int index = pinnedWaypoints.indexOf(waypointId);
        return index >= 0 ? index : Integer.MAX_VALUE;
    }

    private int getWaypointOriginalOrder(UUID waypointId) {
        for (int i = 0; i < waypoints.size(); i++) {
            if (waypoints.get(i).id().equals(waypointId)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    private String getSelectedDimension() {
        if (selectedDimension == null || !dimensions.contains(selectedDimension)) {
            selectedDimension = dimensions.isEmpty() ? "minecraft:overworld" : dimensions.get(0);
        }
        return selectedDimension;
    }

    private String currentNoteText() {
        WaypointRecord waypoint = getSelectedWaypoint();
        return waypoint == null ? "" : waypoint.note();
    }

    private double getInputX() {
        WaypointRecord waypoint = getSelectedWaypoint();
        return waypoint == null ? currentX : waypoint.x();
    }

    private double getInputY() {
        WaypointRecord waypoint = getSelectedWaypoint();
        return waypoint == null ? currentY : waypoint.y();
    }

    private double getInputZ() {
        WaypointRecord waypoint = getSelectedWaypoint();
        return waypoint == null ? currentZ : waypoint.z();
    }

    private WaypointRecord getSelectedWaypoint() {
        if (selectedWaypointId == null) {
            return null;
        }
        return waypoints.stream()
                .filter(waypoint -> waypoint.id().equals(selectedWaypointId))
                .findFirst()
                .orElse(null);
    }

    public void handleStructureLocateResult(StructureLocateResultPacket packet) {
        String key = structureKey(packet.dimensionId(), packet.structureId());
        // Results for stale or unknown requests are ignored.
        if (pendingStructureLocateRequestId != 0L && packet.requestId() == pendingStructureLocateRequestId) {
            String requestedKey = pendingStructureLocateKey == null ? key : pendingStructureLocateKey;
            pendingStructureLocateKey = null;
            pendingStructureLocateRequestId = 0L;
            structureLocateDeadlineMs = 0L;
            structureLocateInProgress = false;
            if (!packet.found()) {
                selectedStructureKey = requestedKey;
                if (packet.clearLocated()) {
                    locatedStructures.remove(selectedStructureKey);
                }
                updateStructureCoordinateBoxes();
                String noticeKey = packet.noticeKey().isBlank()
                        ? getDefaultStructureLocateFailureKey(packet)
                        : packet.noticeKey();
                showNotice(Component.m_237115_(noticeKey).getString());
                ensureSelectedStructureDimension();
                listPage = clamp(listPage, 0, getTotalListPages() - 1);
                this.m_7856_();
                return;
            }
            LocatedStructure located = new LocatedStructure(packet.structureId(), packet.dimensionId(), packet.x(), packet.z());
            selectedStructureKey = requestedKey;
            locatedStructures.put(requestedKey, located);
            locatedStructures.put(key, located);
            updateStructureCoordinateBoxes();
            if (!packet.noticeKey().isBlank()) {
                showNotice(Component.m_237115_(packet.noticeKey()).getString());
            }
        }
    }

    public void showTranslatedNotice(String translationKey) {
        if (translationKey.startsWith("message.mitsuha_tools_teleport.structure_")
                && !translationKey.equals("message.mitsuha_tools_teleport.structure_teleport_loading")) {
            structureTeleportBusyUntil = 0L;
        }
        showNotice(Component.m_237115_(translationKey).getString());
    }

    private String getDefaultStructureLocateFailureKey(StructureLocateResultPacket packet) {
        if (isStructureTab()
                && packet.dimensionId().equals(currentDimension)
                && !structureSearch.isBlank()
                && getStructureResultDimensions(structureSearch.trim()).stream()
                .anyMatch(dimensionId -> !dimensionId.equals(currentDimension))) {
            return "message.mitsuha_tools_teleport.structure_current_not_found_others";
        }
        return "message.mitsuha_tools_teleport.structure_locate_failed";
    }

    private void updateStructureCoordinateBoxes() {
        LocatedStructure located = selectedStructureKey == null ? null : locatedStructures.get(selectedStructureKey);
        if (located == null) {
            xBox.m_94144_("");
            yBox.m_94144_("~");
            zBox.m_94144_("");
            return;
        }
        xBox.m_94144_(String.valueOf(located.x()));
        yBox.m_94144_("~");
        zBox.m_94144_(String.valueOf(located.z()));
    }

    private String getStructureCoordinateText(String key) {
        LocatedStructure located = locatedStructures.get(key);
        return located == null ? "" : located.x() + " ~ " + located.z();
    }

    private static String structureKey(StructureEntry structure) {
        return structureKey(structure.dimensionId(), structure.structureId());
    }

    private static String structureKey(String dimensionId, String structureId) {
        return dimensionId + "|" + structureId;
    }

    private String displayNote(WaypointRecord waypoint) {
        return waypoint.note().isBlank()
                ? Component.m_237115_("screen.mitsuha_tools_teleport.untitled").getString()
                : waypoint.note();
    }

    private String getNoteInputDisplayText() {
        if (isStructureTab()) {
            return noteBox.m_94155_();
        }
        if (!noteBox.m_94155_().isBlank()) {
            return noteBox.m_94155_();
        }
        return selectedWaypointId != null && !noteBox.m_93696_()
                ? Component.m_237115_("screen.mitsuha_tools_teleport.untitled").getString()
                : "";
    }

    private boolean focusInputAt(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, NOTE_INPUT_X, NOTE_INPUT_Y, NOTE_INPUT_WIDTH, 9)) {
            return focusBox(noteBox, mouseX, mouseY);
        }
        if (isStructureTab()) {
            return false;
        }
        if (isInside(mouseX, mouseY, COORD_X_X, COORD_Y, 22, 8)) {
            return focusBox(xBox, mouseX, mouseY);
        }
        if (isInside(mouseX, mouseY, COORD_Y_X, COORD_Y, 22, 8)) {
            return focusBox(yBox, mouseX, mouseY);
        }
        if (isInside(mouseX, mouseY, COORD_Z_X, COORD_Y, 22, 8)) {
            return focusBox(zBox, mouseX, mouseY);
        }
        return false;
    }

    private EditBox getFocusedInput() {
        if (noteBox != null && noteBox.m_93696_()) {
            return noteBox;
        }
        if (isStructureTab()) {
            return null;
        }
        if (xBox != null && xBox.m_93696_()) {
            return xBox;
        }
        if (yBox != null && yBox.m_93696_()) {
            return yBox;
        }
        if (zBox != null && zBox.m_93696_()) {
            return zBox;
        }
        return null;
    }

    private boolean focusBox(EditBox box, int mouseX, int mouseY) {
        focusBox(box);
        box.m_6375_(mouseX, mouseY, 0);
        return true;
    }

    private void focusBox(EditBox box) {
        noteBox.m_93692_(false);
        xBox.m_93692_(false);
        yBox.m_93692_(false);
        zBox.m_93692_(false);
        box.m_93692_(true);
        this.m_7522_(box);
    }

    private static boolean isInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void showLockedDimensionMessage() {
        showNotice(LOCKED_DIMENSION_NOTICE);
    }

    private void showNotice(String message) {
        lockedDimensionNotice = message;
        lockedDimensionNoticeUntil = System.currentTimeMillis() + LOCKED_DIMENSION_NOTICE_MS;
    }

    private void ensureSelectedStructureDimension() {
        if (!isStructureTab()) {
            return;
        }
        List<String> structureDimensions = getSortedStructureDimensions();
        if (!structureDimensions.contains(selectedDimension) || !unlockedDimensions.contains(selectedDimension)) {
            selectedDimension = currentDimension;
        }
    }

    private InvisibleButton getButtonAt(int x, int y) {
        for (Renderable renderable : this.f_169369_) {
            if (renderable instanceof InvisibleButton button && button.m_252754_() == x && button.m_252907_() == y) {
                return button;
            }
        }
        return null;
    }

    private boolean isInsideDimensionList(int mouseX, int mouseY) {
        return mouseX >= DIMENSION_X && mouseX < DIMENSION_X + DIMENSION_WIDTH
                && mouseY >= DIMENSION_Y && mouseY < DIMENSION_Y + DIMENSION_ROWS * DIMENSION_ROW_HEIGHT;
    }

    private boolean isInsideMainList(int mouseX, int mouseY) {
        return mouseX >= LIST_X && mouseX < LIST_X + LIST_WIDTH
                && mouseY >= LIST_Y && mouseY < LIST_Y + LIST_ROWS * LIST_ROW_STEP;
    }

    private int getVisibleListSize() {
        if (currentTab == ViewTab.PLAYERS) {
            return onlinePlayers.size();
        }
        if (isStructureTab()) {
            return getVisibleStructures().size();
        }
        return waypoints.size();
    }

    private int getTotalListPages() {
        return Math.max(1, (int) Math.ceil(getVisibleListSize() / (double) LIST_ROWS));
    }

    private int getMaxDimensionScroll() {
        return Math.max(0, getSortedDimensions().size() - DIMENSION_ROWS);
    }

    private boolean isStructureTab() {
        return currentTab == ViewTab.STRUCTURES;
    }

    private boolean isStructureTeleportBusy() {
        if (structureTeleportBusyUntil <= 0L) {
            return false;
        }
        if (structureTeleportBusyUntil <= System.currentTimeMillis()) {
            structureTeleportBusyUntil = 0L;
            return false;
        }
        return true;
    }

    private void refreshStructureSearchIfChanged(String previousSearch) {
        if (!isStructureTab() || noteBox == null || !noteBox.m_93696_()) {
            return;
        }
        String currentSearch = noteBox.m_94155_();
        if (currentSearch.equals(previousSearch)) {
            return;
        }
        structureSearch = currentSearch;
        listPage = 0;
        selectedStructureKey = null;
        ensureSelectedStructureDimension();
        this.m_7856_();
        focusBox(noteBox);
    }

    private void invalidateStructureCaches() {
        structureCacheVersion++;
        visibleStructuresCacheKey = "";
        visibleStructuresCache = List.of();
        structureDimensionsCacheKey = "";
        structureDimensionsCache = List.of();
    }

    private enum ViewTab {
        WAYPOINTS,
        PLAYERS,
        STRUCTURES
    }

    private record LocatedStructure(String structureId, String dimensionId, int x, int z) {
    }

    private void renderStructureTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!isStructureTab()) {
            return;
        }
        if (saveButton != null && saveButton.m_5953_(screenToLocalX(mouseX), screenToLocalY(mouseY))) {
            graphics.m_280557_(
                    this.f_96547_,
                    Component.m_237115_("tooltip.mitsuha_tools_teleport.structure_random_travel"),
                    mouseX,
                    mouseY
            );
        }
    }

    private float calculateUiScale() {
        double guiScale = this.f_96541_ == null ? 2.0D : this.f_96541_.m_91268_().m_85449_();
        float desired = (float) (4.0D / Math.max(1.0D, guiScale));
        float maxFit = Math.min((this.f_96543_ - 12) / (float) UI_WIDTH, (this.f_96544_ - 12) / (float) UI_HEIGHT);
        return Math.max(1.0F, Math.min(Math.min(desired, maxFit), 3.6F));
    }

    private int screenToLocalX(double screenX) {
        return (int) Math.floor((screenX - leftPos) / uiScale);
    }

    private int screenToLocalY(double screenY) {
        return (int) Math.floor((screenY - topPos) / uiScale);
    }

    private void drawSmallString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        drawSmallString(graphics, waypointText(text), x, y, color);
    }

    private void drawSmallString(GuiGraphics graphics, Component text, int x, int y, int color) {
        graphics.m_280614_(this.f_96547_, text, x, y, color, false);
    }

    private void drawFontString(GuiGraphics graphics, String text, int x, int y, int color, ResourceLocation font) {
        graphics.m_280614_(this.f_96547_, waypointText(text, font), x, y, color, false);
    }

    private int fontWidth(String text, ResourceLocation font) {
        return this.f_96547_.m_92852_(waypointText(text, font));
    }

    private void drawAdaptiveString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        ResourceLocation font = fontWidth(text, WAYPOINT_SMALL_FONT) <= maxWidth
                ? WAYPOINT_SMALL_FONT
                : WAYPOINT_TINY_FONT;
        drawFontString(graphics, trimTextToWidth(text, maxWidth, font), x, y, color, font);
    }

    private void drawNoticeString(GuiGraphics graphics, String text, int x, int y, int color) {
        int maxWidth = LOCKED_DIMENSION_NOTICE_BG_WIDTH - 4;
        int maxTextWidth = Math.max(1, fontWidth(text, WAYPOINT_NOTICE_FONT));
        float scale = Math.min(1.0F, maxWidth / (float) maxTextWidth);
        scale = Math.max(0.45F, scale);
        String visibleText = trimTextToWidth(text, Math.round(maxWidth / scale), WAYPOINT_NOTICE_FONT);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        drawFontString(graphics, visibleText, 0, 0, color, WAYPOINT_NOTICE_FONT);
        graphics.m_280168_().m_85849_();
    }

    private String trimTextToWidth(String text, int maxWidth, ResourceLocation font) {
        if (fontWidth(text, font) <= maxWidth) {
            return text;
        }
        int end = text.length();
        while (end > 0) {
            end = text.offsetByCodePoints(end, -1);
            String candidate = text.substring(0, end);
            if (fontWidth(candidate, font) <= maxWidth) {
                return candidate;
            }
        }
        return "";
    }

    private void renderInputCaret(GuiGraphics graphics, EditBox box, String visibleText, int x, int y, float scale) {
        if (box != null && box.m_93696_() && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            int caretX = x + this.f_96547_.m_92852_(waypointText(visibleText)) + 1;
            graphics.m_280509_(caretX, y, caretX + 1, y + 8, TEXT);
        }
    }

    private void drawBoldSmallString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        drawSmallString(graphics, text, x, y, color, scale);
        drawSmallString(graphics, text, x + 1, y, color, scale);
    }

    private static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height) {
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, width, height, width, height);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("wayfarers_star", "textures/gui/waypoint/" + name + ".png");
    }

    private static String formatCoordinate(double value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static Component waypointText(String text) {
        return waypointText(text, WAYPOINT_FONT);
    }

    private static Component waypointText(String text, ResourceLocation font) {
        return Component.m_237113_(text).m_130938_(style -> style.m_131150_(font));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static class HiddenEditBox extends EditBox {
        private HiddenEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        }
    }

    private static class InvisibleButton extends AbstractWidget {
        // Keyed by geometry and label so press feedback survives widget rebuilds.
        private static final Map<String, Long> PRESS_FEEDBACK_UNTIL = new HashMap<>();
        private static final long FEEDBACK_MS = 180L;

        private final Runnable action;
        private final String feedbackKey;
        private boolean pressed;

        private InvisibleButton(int x, int y, int width, int height, Component message, Runnable action) {
            super(x, y, width, height, message);
            this.action = action;
            this.feedbackKey = x + ":" + y + ":" + width + ":" + height + ":" + message.getString();
        }

        private boolean isPressed() {
            Long until = PRESS_FEEDBACK_UNTIL.get(feedbackKey);
            return pressed || (until != null && until > System.currentTimeMillis());
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (this.f_93623_ && this.f_93624_ && button == 0 && this.m_5953_(mouseX, mouseY)) {
                pressed = true;
                PRESS_FEEDBACK_UNTIL.put(feedbackKey, System.currentTimeMillis() + FEEDBACK_MS);
                action.run();
                return true;
            }
            return false;
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            pressed = false;
            return super.m_6348_(mouseX, mouseY, button);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            narrationElementOutput.m_169146_(NarratedElementType.TITLE, this.m_6035_());
        }
    }
}
