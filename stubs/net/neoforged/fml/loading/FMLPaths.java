// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String sub;

    FMLPaths(String sub) { this.sub = sub; }

    public Path get() { return gameDir.resolve(sub); }

    // Host: set by ModLoader.load from --gameDir.
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }
}
