// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

// The dedicated server: --gameDir DIR (default: working directory), --ticks N (stop after N ticks).
public class Main {
    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of("");
        int ticks = -1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            else if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[i + 1]);
        }
        MinecraftServer server = start(gameDir);
        System.out.println("Dedicated server started in " + gameDir.toAbsolutePath() + " (type \"stop\" to stop)");
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) if (line.trim().equals("stop")) server.halt();
            } catch (java.io.IOException ignored) {
                // No console: only --ticks stops the server.
            }
        }, "Server console");
        console.setDaemon(true);
        console.start();
        long next = System.nanoTime();
        while (server.isRunning() && (ticks < 0 || server.getTickCount() < ticks)) {
            server.tickServer();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        server.stopServer();
        System.out.println("Server stopped after " + server.getTickCount() + " ticks");
    }

    // Host: what main does before ticking (the mod is loaded once per JVM, the saved world is read
    // back); tests call it and step with tickServer(), and stop it with stopServer() as main does.
    public static MinecraftServer start(Path gameDir) {
        ModLoader.load(Dist.DEDICATED_SERVER, gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.loadLevel();
        return server;
    }
}
