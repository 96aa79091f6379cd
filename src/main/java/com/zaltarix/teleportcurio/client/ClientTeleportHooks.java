/*
 * Registers one key mapping's handler on the Forge event bus. When the key is pressed in game with
 * no screen open, the handler sends the server a request to open the waypoint screen. It also
 * builds tooltip text that names the bound key, or an unbound message when no key is set.
 */
package com.zaltarix.teleportcurio.client;

import com.zaltarix.teleportcurio.network.ModNetwork;
import com.zaltarix.teleportcurio.network.packets.RequestOpenWaypointScreenPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientTeleportHooks {
    // Defaults to the Y key (GLFW key code 89)
    private static final KeyMapping OPEN_SCREEN_KEY = new KeyMapping(
            "key.mitsuha_tools_teleport.open_screen",
            InputConstants.Type.KEYSYM,
            89,
            "key.categories.mitsuha_tools_teleport"
    );

    /**
     * Guards register so repeated calls never subscribe the class twice, which would send two
     * requests for every key press.
     */
    private static boolean registered;

    private ClientTeleportHooks() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        MinecraftForge.EVENT_BUS.register(ClientTeleportHooks.class);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Key input is ignored unless f_91074_ and f_91073_ are both present and f_91080_ is
        // empty, so the key does nothing while another screen is showing.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }

        // Loops while m_90859_ returns true, so each press the mapping reports sends its own
        // request.
        while (OPEN_SCREEN_KEY.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new RequestOpenWaypointScreenPacket());
        }
    }

    public static Component getBoundKeyMessage() {
        // When m_90862_ is true, a fixed translation key is shown in place of the mapping's own
        // m_90863_ text.
        if (OPEN_SCREEN_KEY.m_90862_()) {
            return Component.m_237115_("key.mitsuha_tools_teleport.unbound");
        }

        return OPEN_SCREEN_KEY.m_90863_();
    }

    public static MutableComponent getBindingHint() {
        // The key message is passed as the single argument of the tooltip translation.
        return Component.m_237110_("tooltip.mitsuha_tools_teleport.open_with", getBoundKeyMessage());
    }

    public static KeyMapping getOpenScreenKey() {
        return OPEN_SCREEN_KEY;
    }

}
