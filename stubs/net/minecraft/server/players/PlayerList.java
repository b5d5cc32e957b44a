// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    // Host: each player's persistent data by UUID, as the world save holds it.
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    // Host: a joining player is listed, gets back his saved data and is added to its level at the
    // world spawn.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        CompoundTag data = saved.get(player.getUUID());
        if (data != null) player.getPersistentData().merge(data);
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.serverLevel().addFreshEntity(player);
    }

    // Host: a dead player comes back as a new player of his name and UUID at the world spawn; his
    // connection moves over, the old one leaves the level, and the clone is posted (after a death).
    public ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer player = dead.remake();
        players.set(players.indexOf(dead), player);
        player.connection.client = dead.connection.client;
        dead.discard();
        player.moveTo(0.5, 64, 0.5, 0, 0);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        return player;
    }

    // Host: the saved data read back from the world.
    public void load(CompoundTag tag) {
        for (String id : tag.getAllKeys()) saved.put(UUID.fromString(id), tag.getCompound(id));
    }

    // Host: what the world save keeps of the players: the listed ones' data now, and what was read
    // of those who have not joined since.
    public CompoundTag save() {
        for (ServerPlayer player : players) saved.put(player.getUUID(), player.getPersistentData().copy());
        CompoundTag tag = new CompoundTag();
        saved.forEach((id, data) -> tag.put(id.toString(), data));
        return tag;
    }
}
