// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    // No socket: each payload is encoded and decoded as on the wire, then handed to the server's
    // handler with the local player (who is also the integrated server's player) as sender.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        send(payload);
        for (CustomPacketPayload other : others) send(other);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(T payload) {
        var entry = (PayloadRegistrar.ToServer<T>) PayloadRegistrar.TO_SERVER.get(payload.type());
        if (entry == null) throw new IllegalStateException("No server handler for payload " + payload.type().id());
        ServerPlayer player = Minecraft.getInstance().player;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(player.level().registryAccess());
        entry.codec().encode(buf, payload);
        T received = entry.codec().decode(buf);
        entry.handler().accept(received, new IPayloadContext() {
            @Override
            public Player player() { return player; }

            @Override
            public void enqueueWork(Runnable task) { player.getServer().execute(task); }
        });
    }
}
