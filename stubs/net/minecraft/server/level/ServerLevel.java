// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    // The flat world of Level, owned by this server.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public GameRules getGameRules() { return server.getGameRules(); }
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    // Every chunk is always loaded, so there is nothing to load.
    public void getChunk(BlockPos pos) { }

    public void setDayTime(long time) { dayTime = time; }

    // Host: the world's clock as it was saved.
    public void setGameTime(long time) { gameTime = time; }

    // The weather switches at once; the durations are not counted down here.
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        rainLevel = raining ? 1 : 0;
        thunderLevel = thundering ? 1 : 0;
    }

    // Recorded, and sent to the players within 32 blocks; the count of players reached is returned, as the game does.
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record(particles, new ParticleSent(type, x, y, z, count));
        int reached = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) >= 32 * 32) continue;
            p.connection.send(new ClientboundLevelParticlesPacket(type, x, y, z, dx, dy, dz, speed, count));
            reached++;
        }
        return reached;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    // One game tick: entities, then due block ticks, then block entities, then time.
    public void tick(BooleanSupplier hasTimeLeft) {
        // The game advances time and runs block ticks before entities; here entities come first.
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tick();
        }
        entities.removeIf(Entity::isRemoved);
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> t.due() <= gameTime && due.add(t));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        for (BlockEntity be : List.copyOf(blockEntities.values())) be.tick();
        gameTime++;
        // Day time always advances here; in the game it stands still while the doDaylightCycle
        // rule is off.
        dayTime++;
    }
}
