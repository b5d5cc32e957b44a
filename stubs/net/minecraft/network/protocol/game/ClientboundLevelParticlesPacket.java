// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** Host-internal: particles a server level sends to the players near them. */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, double xDist,
                                              double yDist, double zDist, double maxSpeed, int count) implements Packet<ClientGamePacketListener> {
    @Override public void handle(ClientGamePacketListener listener) { listener.handleParticleEvent(this); }
}
