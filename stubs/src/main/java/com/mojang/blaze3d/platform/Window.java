// Stand-in for Minecraft 1.20.1: the game window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public double m_85449_() {
        return guiScale;
    }

    /**
     * Width, height and scale stay fixed here, while Minecraft's window updates them when it is
     * resized or rescaled.
     */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
