// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

// A snapshot of an entity as the client first sees it.
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    /**
     * The game's packet also carries entity type, velocity and head rotation.
     */
    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    private final float xRot, yRot;

    public ClientboundAddEntityPacket(Entity entity) {
        id = entity.getId();
        uuid = entity.getUUID();
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
        xRot = entity.getXRot();
        yRot = entity.getYRot();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    @Override public void handle(ClientGamePacketListener listener) { listener.handleAddEntity(this); }
}
