// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

// The server's end of a player's connection. No socket: packets are recorded and, when a client
// is attached, handed straight to it.
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Packet<?>> sent = new ArrayList<>();
    public ClientGamePacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (client != null) ((Packet<ClientGamePacketListener>) packet).handle(client);
    }
}
