// Stand-in for the host (NeoForge), not the real class: only what the mod uses.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig.CONFIGS.add(new ModConfig(type, spec, this));
    }
}
