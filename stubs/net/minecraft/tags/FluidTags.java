// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.of("water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = TagKey.of("lava", "lava", "flowing_lava");
}
