// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * The game client: --gameDir DIR (default: working directory), --ticks N (stop after N ticks). On
 * stdin, "key K" presses a key (a letter or digit, or a GLFW key code), "respawn" is the death
 * screen's button (nothing while he lives) and "stop" quits.
 */
public class Main {
    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of("");
        int ticks = -1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            else if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[i + 1]);
        }
        Minecraft mc = boot(gameDir);
        System.out.println("Client started in " + gameDir.toAbsolutePath());
        Queue<Runnable> typed = new ConcurrentLinkedQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] words = line.trim().split("\\s+");
                    if (words[0].equals("stop")) mc.stop();
                    else if (words[0].equals("respawn")) typed.add(() -> mc.player.respawn());
                    else if (words[0].equals("key") && words.length == 2) {
                        String k = words[1].toUpperCase(java.util.Locale.ROOT);
                        int key = k.length() == 1 ? k.charAt(0) : Integer.parseInt(k);
                        typed.add(() -> mc.pressKey(key));
                    }
                }
            } catch (IOException | NumberFormatException ignored) {
                // No console (or a bad line ends it): only --ticks and the game itself stop the client.
            }
        }, "Client console");
        console.setDaemon(true);
        console.start();
        int done = 0;
        long next = System.nanoTime();
        // Fixed 50 ms steps of one tick and one frame each; Minecraft also draws frames between
        // ticks.
        while (mc.isRunning() && (ticks < 0 || done < ticks)) {
            for (Runnable command; (command = typed.poll()) != null; ) command.run();
            mc.runTick();
            done++;
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        mc.getSingleplayerServer().stopServer();
        System.out.println("Client stopped after " + done + " ticks");
    }

    /**
     * What main does before ticking; tests call it and step with Minecraft.runTick(). Loads the mod
     * for the client, posts the client registration events on the mod bus, then starts the
     * integrated server (its saved world read back) with one local player at spawn in survival.
     * Quitting stops the server with stopServer(), which writes the world.
     */
    public static Minecraft boot(Path gameDir) {
        IEventBus modBus = ModLoader.load(Dist.CLIENT, gameDir).modBus();
        Minecraft mc = new Minecraft(gameDir.toFile());
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterMenuScreensEvent());
        mc.getEntityRenderDispatcher().createRenderers(renderers.providers);

        IntegratedServer server = new IntegratedServer(gameDir);
        server.loadLevel();
        LocalPlayer player = new LocalPlayer(server, server.overworld(), "Player");
        player.connection.client = new net.minecraft.client.multiplayer.ClientPacketListener(mc);
        mc.joinWorld(server, player);
        server.getPlayerList().placeNewPlayer(player);
        // Always survival here, whatever game mode the saved world holds.
        player.setGameMode(GameType.SURVIVAL);
        return mc;
    }
}
