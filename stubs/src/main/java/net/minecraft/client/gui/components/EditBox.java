// Stand-in for Minecraft 1.20.1: a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        // No filter or responder runs here, unlike the game's setValue.
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        this.cursor = this.value.length();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        this.textColor = color;
    }

    public void m_94205_(int color) {
        this.textColorUneditable = color;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + codePoint + value.substring(cursor);
            cursor++;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        // Only these six keys are handled, with no selection, clipboard or word-wise movement as
        // in the game.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Text is drawn at the box's top with no border box or cursor, unlike the game.
        graphics.m_280056_(font, value, m_252754_() + (bordered ? 4 : 0), m_252907_(), f_93623_ ? textColor : textColorUneditable, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
