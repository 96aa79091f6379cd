// Stand-in for Minecraft 1.20.1: text colours.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    GOLD(0xFFAA00),
    GREEN(0x55FF55),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
