// Stand-in for Forge: the connection between the clients and the integrated server, as a queue the game loop empties.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHooks {
    public static Supplier<ServerPlayer> clientSender;
    public static BiConsumer<ServerPlayer, Runnable> clientExecutor = (player, task) -> task.run();
    private static final Queue<Packet> QUEUE = new ArrayDeque<>();

    private record Packet(SimpleChannel channel, ServerPlayer player, boolean toClient, FriendlyByteBuf buf) {
    }

    private NetworkHooks() {
    }

    public static synchronized void queue(SimpleChannel channel, ServerPlayer player, boolean toClient, FriendlyByteBuf buf) {
        QUEUE.add(new Packet(channel, player, toClient, buf));
    }

    /**
     * Packets reach handlers only when the game loop calls this, in send order; server-bound ones
     * run on the calling thread, client-bound ones through clientExecutor.
     */
    public static void deliverAll() {
        for (Packet packet = poll(); packet != null; packet = poll()) {
            NetworkEvent.Context context = new NetworkEvent.Context(packet.toClient() ? null : packet.player());
            SimpleChannel channel = packet.channel();
            FriendlyByteBuf buf = packet.buf();
            Runnable receive = () -> {
                channel.receive(buf, context);
                context.getWork().forEach(Runnable::run);
            };
            if (packet.toClient()) {
                clientExecutor.accept(packet.player(), receive);
            } else {
                receive.run();
            }
        }
    }

    private static synchronized Packet poll() {
        return QUEUE.poll();
    }
}
