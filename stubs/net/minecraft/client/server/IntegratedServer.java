// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The server inside the client. Its overworld is the client's level (one set of entities); the
 * plain overworld the base server makes stays empty and unused.
 */
public class IntegratedServer extends MinecraftServer {
    private final ClientLevel level;

    public IntegratedServer(Path gameDir) {
        super(gameDir);
        level = new ClientLevel(this, Level.OVERWORLD);
    }

    @Override public ClientLevel overworld() { return level; }

    @Override public Iterable<ServerLevel> getAllLevels() { return List.of(level); }

    @Override public void tickServer() {
        super.tickServer();
        level.tick(() -> true);
    }
}
