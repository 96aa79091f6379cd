/*
 * A field showing the selected dimension that expands into a paged list panel below itself, wider
 * than the field by a margin on each side. Clicks enter through m_6375_: clicks on the field go to
 * m_5716_, which expands or collapses the panel. Clicks inside the open panel go first to the page
 * controls and then to row selection, and a click anywhere else closes the panel. Only ids in the
 * unlocked set can become the selection; clicking a locked row passes its id to the supplied
 * handler instead. getOverlayHeight and isInsideOverlay expose the panel bounds that the rendering
 * and hit tests share.
 */
package com.zaltarix.teleportcurio.client;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class DimensionDropdownWidget extends AbstractWidget {
    private static final int ROW_HEIGHT = 18;
    /**
     * Rows per page; this is also the divisor that maps an index to its page.
     */
    private static final int VISIBLE_ROWS = 6;
    private static final int PANEL_PADDING = 6;
    /**
     * The panel extends this far past each side of the field, so the panel is the field width plus
     * 80 pixels wide.
     */
    private static final int PANEL_SIDE_MARGIN = 40;

    private final List<String> dimensions;
    private final Set<String> unlockedDimensions;
    private final Consumer<String> lockedClickHandler;
    private final Font font;

    private boolean expanded;
    private int page;
    /**
     * Always a valid index into dimensions when the list is non-empty, and 0 when it is empty.
     */
    private int selectedIndex;

    public DimensionDropdownWidget(int x, int y, int width, int height, List<String> dimensions,
                                   Set<String> unlockedDimensions, String initialDimension,
                                   Consumer<String> lockedClickHandler) {
        super(x, y, width, height, Component.m_237119_());
        this.dimensions = dimensions;
        this.unlockedDimensions = unlockedDimensions;
        this.lockedClickHandler = lockedClickHandler;
        this.font = Minecraft.m_91087_().f_91062_;
        // indexOf gives -1 for an unknown initial id, and the clamp turns that into the first
        // entry. Example: an initial index of 7 opens on page 7 / 6 = 1.
        this.selectedIndex = Math.max(0, dimensions.indexOf(initialDimension));
        this.page = selectedIndex / VISIBLE_ROWS;
    }

    public String getSelectedDimension() {
        if (dimensions.isEmpty()) {
            // With no dimensions there is nothing to index, so the overworld id is returned as a
            // fallback.
            return "minecraft:overworld";
        }
        return dimensions.get(selectedIndex);
    }

    public void setSelectedDimension(String dimension) {
        // Unknown ids leave the selection and page unchanged. A known id also moves the page to
        // the one that contains it.
        int index = dimensions.indexOf(dimension);
        if (index >= 0) {
            selectedIndex = index;
            page = index / VISIBLE_ROWS;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getOverlayHeight() {
        // Gives the panel height even while the panel is collapsed.
        return getPanelHeight();
    }

    public boolean isInsideOverlay(double mouseX, double mouseY) {
        // The bounds are half-open, so the left and top edges count as inside and the right and
        // bottom edges do not.
        return mouseX >= getPanelX() && mouseX < getPanelX() + getPanelWidth()
                && mouseY >= getPanelY() && mouseY < getPanelY() + getPanelHeight();
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        if (dimensions.isEmpty()) {
            return;
        }

        if (!expanded) {
            expanded = true;
            return;
        }

        int relativeY = (int) mouseY - (getPanelY() + PANEL_PADDING);
        // Anything above the rows, including the field itself, the 2-pixel gap and the top
        // padding, collapses the panel. This is how a second click on the field toggles it shut.
        if (relativeY < 0) {
            expanded = false;
            return;
        }

        int maxVisible = Math.min(VISIBLE_ROWS, dimensions.size());
        // On a paged list the option area is always six rows tall, even on a shorter last page.
        int optionAreaHeight = maxVisible * ROW_HEIGHT;
        if (relativeY < optionAreaHeight) {
            // Example: on page 1, relativeY 40 gives row 40 / 18 = 2, which is index 6 + 2 = 8.
            int index = page * VISIBLE_ROWS + relativeY / ROW_HEIGHT;
            // Empty row slots on a partial last page map past the end of the list, so the click is
            // ignored and the panel stays open.
            if (index >= 0 && index < dimensions.size()) {
                String dimensionId = dimensions.get(index);
                if (unlockedDimensions.contains(dimensionId)) {
                    selectedIndex = index;
                    expanded = false;
                } else {
                    // A locked entry keeps the panel open and its id goes to the handler.
                    lockedClickHandler.accept(dimensionId);
                }
            }
            return;
        }

        // Reaching this point means the click fell in the bottom padding below the rows, so the
        // panel closes.
        expanded = false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks (button 0) are handled, and only when f_93623_ and f_93624_ are both
        // set.
        if (!this.f_93623_ || !this.f_93624_ || button != 0) {
            return false;
        }

        if (m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }

        // Once the panel is open, every left click is consumed, including one outside the panel
        // that only collapses it, so the click never reaches widgets underneath.
        if (expanded) {
            if (isInsideOverlay(mouseX, mouseY)) {
                if (handleOverlayClick(mouseX, mouseY)) {
                    return true;
                }
                // The page controls declined the click because there is one page or the click was
                // outside their row, so it is treated as a row click.
                m_5716_(mouseX, mouseY);
                return true;
            }
            expanded = false;
            return true;
        }

        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The field has a 1-pixel black border around a light fill, followed by the shortened
        // selected name and an arrow that reflects the expanded state.
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        graphics.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1, 0xFFF0F0F0);

        String selected = shorten(DimensionNameHelper.getDisplayName(getSelectedDimension()));
        graphics.m_280056_(font, selected, m_252754_() + 5, m_252907_() + 6, 0x303030, false);
        graphics.m_280056_(font, expanded ? "^" : "v", m_252754_() + f_93618_ - 10, m_252907_() + 6, 0x303030, false);

        if (!expanded) {
            return;
        }

        int panelX = getPanelX();
        int panelY = getPanelY();
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int startY = panelY + PANEL_PADDING;
        int rowLeft = panelX + PANEL_PADDING;
        int rowRight = panelX + panelWidth - PANEL_PADDING;

        // The panel is drawn as three layers: a translucent 2-pixel shadow, a black border and a
        // light fill.
        graphics.m_280509_(panelX - 2, panelY - 2, panelX + panelWidth + 2,
                panelY + panelHeight + 2, 0x88000000);
        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF000000);
        graphics.m_280509_(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFFF5F5F5);

        int startIndex = page * VISIBLE_ROWS;
        // The last page may hold fewer than six rows, so the loop stops at the end of the list.
        int end = Math.min(startIndex + VISIBLE_ROWS, dimensions.size());
        for (int index = startIndex; index < end; index++) {
            int rowY = startY + (index - startIndex) * ROW_HEIGHT;
            boolean selectedRow = index == selectedIndex;
            boolean unlocked = unlockedDimensions.contains(dimensions.get(index));

            // The selected row has a darker fill, and locked entries get grey text.
            graphics.m_280509_(rowLeft, rowY, rowRight, rowY + ROW_HEIGHT,
                    selectedRow ? 0xFFDCDCDC : 0xFFF5F5F5);
            graphics.m_280509_(rowLeft, rowY + ROW_HEIGHT - 1, rowRight, rowY + ROW_HEIGHT, 0xFFB8B8B8);
            graphics.m_280056_(font, shortenOverlay(DimensionNameHelper.getDisplayName(dimensions.get(index)),
                            panelWidth),
                    rowLeft + 6,
                    rowY + 5, unlocked ? 0x303030 : 0x8C8C8C, false);
        }

        int totalPages = getTotalPages();
        if (totalPages > 1) {
            // The controls row sits below six full rows even on a partial last page, matching
            // getPanelHeight and the hit test in handleOverlayClick.
            int controlsY = startY + VISIBLE_ROWS * ROW_HEIGHT;
            graphics.m_280509_(rowLeft, controlsY, rowRight, controlsY + ROW_HEIGHT, 0xFFF5F5F5);
            graphics.m_280509_(rowLeft, controlsY + ROW_HEIGHT - 1, rowRight, controlsY + ROW_HEIGHT, 0xFFB8B8B8);
            // Each arrow turns grey when there is no page in its direction.
            graphics.m_280056_(font, "<", rowLeft + 8, controlsY + 5, page > 0 ? 0x303030 : 0x8C8C8C, false);
            String pageLabel = (page + 1) + "/" + totalPages;
            graphics.m_280137_(font, pageLabel, panelX + panelWidth / 2, controlsY + 5, 0x303030);
            graphics.m_280056_(font, ">", rowRight - 12, controlsY + 5,
                    page < totalPages - 1 ? 0x303030 : 0x8C8C8C, false);
        }
    }

    public void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Calls m_87963_ again in full, so the field is redrawn along with the panel.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    private String shorten(String text) {
        // Reserves 18 pixels of the field for the text inset and the arrow.
        return font.m_92834_(text, f_93618_ - 18);
    }

    private String shortenOverlay(String text, int panelWidth) {
        // Reserves the padding on both sides plus 16 more pixels inside the panel.
        return font.m_92834_(text, panelWidth - PANEL_PADDING * 2 - 16);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        // The narration uses the raw id rather than the display name.
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, Component.m_237113_(getSelectedDimension()));
    }

    /**
     * Returns true when the click is consumed by the page controls row. The leftmost 20 pixels go
     * back a page and the rightmost 20 go forward; for example, with rowLeft at 100, x below 120
     * means previous.
     */
    private boolean handleOverlayClick(double mouseX, double mouseY) {
        if (!hasMultiplePages()) {
            return false;
        }

        int controlsY = getPanelY() + PANEL_PADDING + VISIBLE_ROWS * ROW_HEIGHT;
        int rowLeft = getPanelX() + PANEL_PADDING;
        int rowRight = getPanelX() + getPanelWidth() - PANEL_PADDING;
        boolean insideControls = mouseY >= controlsY && mouseY < controlsY + ROW_HEIGHT
                && mouseX >= rowLeft && mouseX < rowRight;
        if (!insideControls) {
            return false;
        }

        if (mouseX < rowLeft + 20 && page > 0) {
            page--;
            return true;
        }

        if (mouseX > rowRight - 20 && page < getTotalPages() - 1) {
            page++;
            return true;
        }

        // Any other click inside the page controls row is consumed
        return true;
    }

    private boolean hasMultiplePages() {
        return getTotalPages() > 1;
    }

    private int getTotalPages() {
        // The result is the ceiling of size / 6, with a minimum of 1. For example, 13 entries give
        // 3 pages and 0 entries give 1.
        return Math.max(1, (int) Math.ceil(dimensions.size() / (double) VISIBLE_ROWS));
    }

    private int getPanelX() {
        return m_252754_() - PANEL_SIDE_MARGIN;
    }

    private int getPanelY() {
        // The panel starts 2 pixels below the bottom of the field.
        return m_252907_() + f_93619_ + 2;
    }

    private int getPanelWidth() {
        return f_93618_ + PANEL_SIDE_MARGIN * 2;
    }

    private int getPanelHeight() {
        // The panel is between one and six rows tall, plus a controls row when the list has
        // several pages. Example: 8 dimensions give 12 + 6 × 18 + 18 = 138.
        int rows = Math.min(VISIBLE_ROWS, Math.max(1, dimensions.size()));
        return PANEL_PADDING * 2 + rows * ROW_HEIGHT + (hasMultiplePages() ? ROW_HEIGHT : 0);
    }
}
