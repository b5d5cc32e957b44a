// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    // Host: a joining player is listed and added to its level at the world spawn.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.serverLevel().addFreshEntity(player);
    }
}
