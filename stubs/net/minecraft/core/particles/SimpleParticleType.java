// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core.particles;

// A particle with no options: the type is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType getType() { return this; }
}
