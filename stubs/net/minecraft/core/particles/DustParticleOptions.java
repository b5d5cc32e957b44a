// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.core.particles;

import org.joml.Vector3f;

// Colour and size only matter for drawing, which the stand-in does not do.
public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) { }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
