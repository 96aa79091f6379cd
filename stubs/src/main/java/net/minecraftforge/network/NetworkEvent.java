// Stand-in for Forge: network events and the context a packet handler gets.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private final List<Runnable> work = new ArrayList<>();
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /**
         * Only collects the task, which runs after receive; Forge submits it to the main thread
         * and returns a future.
         */
        public void enqueueWork(Runnable task) {
            work.add(task);
        }

        public List<Runnable> getWork() {
            return work;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
