// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    // The top block that stops movement or holds a fluid (there are no leaves here).
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
