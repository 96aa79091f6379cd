// Stand-in for Forge: a channel of indexed message types.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

/**
 * Encodes a message as its registered id, written as a var-int, followed by the encoder's output,
 * and hands the buffer to NetworkHooks.queue. receive reads that id back, then runs the matching
 * decoder and handler.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, MessageType<?>> messages = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public record MessageType<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                 Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public Map<Integer, MessageType<?>> getMessages() {
        return messages;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(id, new MessageType<>(id, type, encoder, decoder, handler));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        NetworkHooks.queue(this, (ServerPlayer) target.target(), true, encode(message));
    }

    /**
     * When NetworkHooks.clientSender is unset or yields null, the message is silently dropped in
     * this stub, unlike Forge, which sends it over the client's connection.
     */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkHooks.clientSender == null ? null : NetworkHooks.clientSender.get();
        if (sender != null) {
            NetworkHooks.queue(this, sender, false, encode(message));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        MessageType<M> type = (MessageType<M>) messages.values().stream().filter(m -> m.type() == message.getClass())
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()));
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeVarInt(type.id());
        type.encoder().accept(message, buf);
        return buf;
    }

    public void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        receive(messages.get(buf.readVarInt()), buf, context);
    }

    private <M> void receive(MessageType<M> type, FriendlyByteBuf buf, NetworkEvent.Context context) {
        type.handler().accept(type.decoder().apply(buf), () -> context);
    }
}
