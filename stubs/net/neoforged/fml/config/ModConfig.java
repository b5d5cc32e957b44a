// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    // Host: every config the mods registered, loaded by type when the game reaches that point.
    public static final List<ModConfig> CONFIGS = new ArrayList<>();
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase() + ".toml";
    }

    // Host: the server calls this with <gameDir>/world/serverconfig on start.
    public static void loadAll(Type type, Path dir) {
        for (ModConfig config : CONFIGS) if (config.type == type) config.spec.load(dir.resolve(config.fileName));
    }

    public enum Type { SERVER }
}
