// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * One set of entities: the client's level is the integrated server's level itself, so what the
 * client sees (entities, blocks, time) is exactly what the server holds.
 */
public class ClientLevel extends ServerLevel {
    public ClientLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }
}
