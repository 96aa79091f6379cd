// Stand-in for Minecraft 1.20.1: the GUI drawing surface; drawn strings are recorded with their GUI position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public record DrawnString(String text, int x, int y, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> drawn = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    public List<DrawnString> getDrawn() {
        return drawn;
    }

    /**
     * This fills nothing, whereas the game draws the rectangle; only strings are recorded.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new DrawnString(text, (int) Math.floor(pose.x(x)), (int) Math.floor(pose.y(y)), color));
        return x + font.width(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.width(text) / 2, y, color, true);
    }

    /**
     * This body is also empty, so the texture is never drawn here.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        m_280614_(font, text, x + 12, y - 12, 0xFFFFFF, true);
    }
}
