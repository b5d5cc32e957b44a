// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.world.level.material;

// Only a type for fluid tags here; fluids themselves are FluidStates by id.
public abstract class Fluid {
}
