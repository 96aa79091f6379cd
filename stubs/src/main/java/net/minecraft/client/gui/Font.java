// Stand-in for Minecraft 1.20.1: the GUI font: every character is 6 pixels wide and 9 high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int f_92710_ = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int m_92852_(FormattedText text) {
        return width(text.getString());
    }

    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / 6));
    }
}
