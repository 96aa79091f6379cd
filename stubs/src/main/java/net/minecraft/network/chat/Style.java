// Stand-in for Minecraft 1.20.1: the style of a component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's Style also holds bold, italic and other flags, missing here.
 */
public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent, ResourceLocation font) {
    public static final Style f_131099_ = new Style(null, null, null, null);

    public Style m_131140_(ChatFormatting color) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style m_131150_(ResourceLocation font) {
        return new Style(color, clickEvent, hoverEvent, font);
    }
}
