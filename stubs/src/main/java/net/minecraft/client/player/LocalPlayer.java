// Stand-in for Minecraft 1.20.1: the player of a client; what it is shown is recorded and printed.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final List<String> messages = new ArrayList<>();

    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Here the message is only stored in messages and printed through Minecraft.printer, with
        // actionBar just labelling the line, rather than drawn in chat or above the hotbar.
        String line = describe(message, actionBar);
        messages.add(line);
        Minecraft.printer.accept("[" + m_36316_().getName() + "] " + line);
    }

    /** "actionbar (red): text" or "chat: text [Accept -> /command]". */
    public static String describe(Component message, boolean actionBar) {
        StringBuilder sb = new StringBuilder(actionBar ? "actionbar" : "chat");
        if (message.getStyle().color() != null) {
            sb.append(" (").append(message.getStyle().color().getName()).append(')');
        }
        return sb.append(": ").append(text(message)).toString();
    }

    private static String text(Component component) {
        ClickEvent click = component.getStyle().clickEvent();
        if (click != null) {
            return "[" + component.getString().replaceAll("^\\[(.*)]$", "$1") + " -> " + click.value() + "]";
        }
        StringBuilder sb = new StringBuilder(component instanceof MutableComponent m ? m.ownString() : component.getString());
        component.getSiblings().forEach(sibling -> sb.append(text(sibling)));
        return sb.toString();
    }
}
