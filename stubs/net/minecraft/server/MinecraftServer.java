// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;

public class MinecraftServer {
    private final Path worldDir;
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder();
    private final RecipeManager recipes = new RecipeManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int tickCount;

    // Host: the server start. The mod must already be loaded (ModLoader); the SERVER config is read
    // from the world before the overworld exists, as in the game.
    public MinecraftServer(Path gameDir) {
        worldDir = gameDir.resolve("world");
        ModConfig.loadAll(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        // Only the overworld exists here; the game also creates the Nether and the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public GameRules getGameRules() { return gameRules; }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld()); }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return registries; }

    public RecipeManager getRecipeManager() { return recipes; }


    public int getTickCount() { return tickCount; }

    // Queued for the start of the next tick, also when called from the server thread itself.
    public void execute(Runnable task) { tasks.add(task); }

    // Host: one game tick. Tasks queued before it run first; those they queue wait a tick.
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(() -> true);
    }

    public boolean isRunning() { return running; }

    public void halt() { running = false; }

    // Host: the saved world comes back as the server starts (after its levels exist): the players'
    // data for when they join, and each level's entities, made from their type id and loaded
    // through their own save hooks.
    public void loadLevel() {
        try {
            CompoundTag players = NbtIo.read(worldDir.resolve("players.dat"));
            if (players != null) playerList.load(players);
            CompoundTag entities = NbtIo.read(worldDir.resolve("entities.dat"));
            if (entities == null) return;
            for (ServerLevel level : getAllLevels()) {
                CompoundTag time = entities.getCompound(level.dimension().location() + "#time");
                level.setGameTime(time.getLong("GameTime"));
                level.setDayTime(time.getLong("DayTime"));
                ListTag list = entities.getList(level.dimension().location().toString(), Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag tag = list.getCompound(i);
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
                    Entity entity = type == null ? null : type.create(level);
                    if (entity == null) continue;
                    entity.load(tag);
                    level.addFreshEntity(entity);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Host: stops the server and writes its world: every entity of each level but the players,
    // through its own save hooks and with its type id, and the players' data by UUID.
    public void stopServer() {
        halt();
        CompoundTag entities = new CompoundTag();
        for (ServerLevel level : getAllLevels()) {
            ListTag list = new ListTag();
            for (Entity entity : level.getAllEntities()) {
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                if (entity instanceof Player || entity.isRemoved() || id == null) continue;
                CompoundTag tag = entity.saveWithoutId(new CompoundTag());
                tag.putString("id", id.toString());
                list.add(tag);
            }
            entities.put(level.dimension().location().toString(), list);
            // Saved game times of the mod's own (cooldowns, last seen) stay meaningful after a restart.
            CompoundTag time = new CompoundTag();
            time.putLong("GameTime", level.getGameTime());
            time.putLong("DayTime", level.getDayTime());
            entities.put(level.dimension().location() + "#time", time);
        }
        try {
            NbtIo.write(entities, worldDir.resolve("entities.dat"));
            NbtIo.write(playerList.save(), worldDir.resolve("players.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
