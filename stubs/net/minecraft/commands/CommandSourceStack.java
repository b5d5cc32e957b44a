// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

// Who runs a command and in which level.
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;

    public CommandSourceStack(MinecraftServer server, ServerLevel level) {
        this.server = server;
        this.level = level;
    }

    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, level); }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
}
