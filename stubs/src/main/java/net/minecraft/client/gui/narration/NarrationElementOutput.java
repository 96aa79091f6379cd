// Stand-in for Minecraft 1.20.1: where a widget puts its narration.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component text);
}
