// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    // overrideLimiter only matters to a particle engine with a cap, which this stand-in has not.
    protected ParticleType(boolean overrideLimiter) {}
}
