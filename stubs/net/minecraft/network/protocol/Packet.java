// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    // Hands the packet to the matching method of the receiving side.
    void handle(T listener);
}
