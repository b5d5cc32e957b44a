// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.biome;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    public static final Biome PLAINS = new Biome(0.8F);
    // Host-internal: the vanilla biomes a command may name, by their base temperature.
    private static final Map<String, Biome> BY_NAME = Map.of("minecraft:plains", PLAINS,
            "minecraft:snowy_plains", new Biome(0.0F), "minecraft:desert", new Biome(2.0F));
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }

    public static Biome byName(ResourceLocation id) { return BY_NAME.get(id.toString()); }

    public float getBaseTemperature() { return temperature; }
    /**
     * Ignores height here; Minecraft cools biomes higher up.
     */
    public boolean coldEnoughToSnow(BlockPos pos) { return temperature < 0.15F; }
}
