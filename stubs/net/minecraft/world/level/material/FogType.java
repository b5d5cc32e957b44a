// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.material;

public enum FogType { WATER, NONE }
