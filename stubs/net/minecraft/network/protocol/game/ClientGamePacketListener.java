// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Receives clientbound game packets, one handler per packet type; the game's interface declares
 * many more handlers.
 */
public interface ClientGamePacketListener extends PacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleOpenBook(ClientboundOpenBookPacket packet);
    void handleSetCarriedItem(ClientboundSetCarriedItemPacket packet);
    void handleStopSoundEvent(ClientboundStopSoundPacket packet);
    void handleOpenScreen(ClientboundOpenScreenPacket packet);
    void handleContainerSetData(ClientboundContainerSetDataPacket packet);
    void handleContainerContent(ClientboundContainerSetContentPacket packet);
    void handleEntityEvent(ClientboundEntityEventPacket packet);
    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
}
