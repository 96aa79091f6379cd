// Stand-in for Minecraft 1.20.1: a key binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Type type;
    private int key;
    private int clickCount;

    /**
     * Unlike the game's constructor, this one records the mapping in no global table of bindings.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.key = keyCode;
        this.category = category;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void click() {
        clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90862_() {
        return key == -1;
    }

    public Component m_90863_() {
        return key >= '0' && key <= '9' || key >= 'A' && key <= 'Z'
                ? Component.m_237113_(String.valueOf((char) key))
                : Component.m_237115_("key.keyboard." + key);
    }
}
