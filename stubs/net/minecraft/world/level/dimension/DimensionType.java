// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean ultraWarm) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false);
}
