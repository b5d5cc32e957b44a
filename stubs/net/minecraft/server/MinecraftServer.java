// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;

public class MinecraftServer {
    private final boolean dedicated;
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
    public MinecraftServer(Path gameDir, boolean dedicated) {
        this.dedicated = dedicated;
        ModConfig.loadAll(ModConfig.Type.SERVER, gameDir.resolve("world").resolve("serverconfig"));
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

    public boolean isDedicatedServer() { return dedicated; }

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
}
