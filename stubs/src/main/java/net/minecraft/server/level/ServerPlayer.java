// Stand-in for Minecraft 1.20.1: a player on the server; what it is shown is logged and passed to messageListener.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.GameLoader;

public class ServerPlayer extends Player {
    private static final List<String> CURIO_SLOTS = List.of("back", "belt", "body", "bracelet", "charm", "curio", "hands",
            "head", "necklace", "ring");
    public static MessageListener messageListener = (player, message, actionBar) -> {
    };
    public final MinecraftServer f_8924_;
    public final List<Message> messages = new ArrayList<>();

    public record Message(Component text, boolean actionBar) {
    }

    public interface MessageListener {
        void accept(ServerPlayer player, Component message, boolean actionBar);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(profile);
        this.f_8924_ = server;
        this.level = level;
        CURIO_SLOTS.forEach(slot -> getCurios().put(slot, null));
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        // Records the message and calls the listener instead of sending a chat packet as Minecraft
        // does.
        messages.add(new Message(message, actionBar));
        messageListener.accept(this, message, actionBar);
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Only sets level, position and rotation and always returns true; Minecraft also sends
        // packets and handles the change of dimension.
        this.level = level;
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    // Clicks the index-th clickable part of a chat text: its command runs as this player. False when there is none.
    public boolean click(Component text, int index) {
        List<ClickEvent> clicks = new ArrayList<>();
        collectClicks(text, clicks);
        if (index < 0 || index >= clicks.size()) {
            return false;
        }
        f_8924_.runCommand(this, clicks.get(index).value());
        return true;
    }

    private static void collectClicks(Component text, List<ClickEvent> clicks) {
        if (text.getStyle().clickEvent() != null && text.getStyle().clickEvent().action() == ClickEvent.Action.RUN_COMMAND) {
            clicks.add(text.getStyle().clickEvent());
        }
        text.getSiblings().forEach(sibling -> collectClicks(sibling, clicks));
    }

    public CompoundTag save() {
        // Writes its own small format (position, dimension, xp_level, creative, persistent,
        // curios), not Minecraft's player NBT with keys such as Pos and Rotation.
        CompoundTag tag = new CompoundTag();
        ListTag pos = new ListTag();
        for (double v : new double[] {x, y, z, yRot, xRot}) {
            pos.add(new DoubleTag(v));
        }
        tag.m_128365_("position", pos);
        tag.m_128359_("dimension", level.m_46472_().m_135782_().toString());
        tag.m_128405_("xp_level", f_36078_);
        tag.m_128379_("creative", m_7500_());
        tag.m_128365_("persistent", getPersistentData());
        CompoundTag curios = new CompoundTag();
        getCurios().forEach((slot, stack) -> {
            if (stack != null) {
                curios.m_128359_(slot, MinecraftServer.itemId(stack.getItem()));
            }
        });
        tag.m_128365_("curios", curios);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("position", 6);
        if (pos.size() == 5) {
            setPos(((DoubleTag) pos.get(0)).value(), ((DoubleTag) pos.get(1)).value(), ((DoubleTag) pos.get(2)).value());
            yRot = (float) ((DoubleTag) pos.get(3)).value();
            xRot = (float) ((DoubleTag) pos.get(4)).value();
        }
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dimension"));
        ServerLevel saved = dimension == null ? null : f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
        if (saved != null) {
            level = saved;
        }
        f_36078_ = tag.m_128451_("xp_level");
        setCreative(tag.m_128471_("creative"));
        setPersistentData(tag.m_128469_("persistent"));
        CompoundTag curios = tag.m_128469_("curios");
        for (String slot : curios.getAllKeys()) {
            Item item = GameLoader.resolveSavedItem(curios.m_128461_(slot));
            if (item != null && getCurios().containsKey(slot)) {
                getCurios().put(slot, new ItemStack(item));
            }
        }
    }
}
