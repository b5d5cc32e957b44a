// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The sender, for a server-bound payload.
    Player player();

    // Runs the task on the server thread at its next tick.
    void enqueueWork(Runnable task);
}
