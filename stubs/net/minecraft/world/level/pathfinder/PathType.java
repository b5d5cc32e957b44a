// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.pathfinder;

public enum PathType { LAVA, DAMAGE_FIRE, DANGER_FIRE, DAMAGE_OTHER, DANGER_OTHER }
