/*
 * Draws a small translucent footprint as a flat horizontal quad at the spawn point, turned to face
 * its spawn direction and fading to nothing over 80 ticks. The provider passes the horizontal
 * spawn velocity only as that direction. The particle itself never moves, since its tick only
 * updates age and the previous position.
 */
package com.obsavik.narracompanion.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

/** A self-fading footprint that lies flat and faces along the stride direction. */
public final class FootprintParticle extends TextureSheetParticle {
    /**
     * Heading in radians measured from +z toward +x: dx 0 and dz 1 give 0, and dx 1 and dz 0 give
     * π/2.
     */
    private final double angle;

    private FootprintParticle(ClientLevel level, double x, double y, double z,
                              double dx, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.angle = Math.atan2(dx, dz);
        this.lifetime = 80;
        this.hasPhysics = false;
        // This tint multiplies the sprite colours when the quad is drawn.
        this.setColor(0.45f, 0.55f, 0.7f);
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Copying the current position into the previous one keeps the interpolated draw position
        // fixed.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // age is incremented after the comparison, so the particle is removed on the tick its age
        // reaches 80.
        if (age++ >= lifetime) remove();
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 eye = camera.getPosition();
        // Alpha falls linearly from 0.30 to 0: at age 40 with partialTick 0 it is 0.3 × 0.5 =
        // 0.15.
        float alpha = 0.30f * (1f - (age + partialTick) / lifetime);
        // The unrotated print is 0.16 wide across x and 0.28 long along z.
        float[][] corners = {
                {-0.08f, -0.14f}, {-0.08f, 0.14f}, {0.08f, 0.14f}, {0.08f, -0.14f}
        };
        for (int i = 0; i < 4; i++) {
            // This rotation by angle keeps the corners unchanged at 0, and at π/2 it maps (cx, cz)
            // to (c1, -c0), so the long side follows the stride.
            double cx = corners[i][0] * Math.cos(angle) + corners[i][1] * Math.sin(angle);
            double cz = corners[i][1] * Math.cos(angle) - corners[i][0] * Math.sin(angle);
            // Vertices are placed relative to the camera at one shared y, which keeps the quad
            // flat; corners 0 and 1 use U0, and corners 0 and 3 use V0.
            buffer.addVertex((float) (x - eye.x + cx), (float) (y - eye.y), (float) (z - eye.z + cz))
                    .setUv(i < 2 ? sprite.getU0() : sprite.getU1(),
                            i == 0 || i == 3 ? sprite.getV0() : sprite.getV1())
                    .setColor(rCol, gCol, bCol, alpha)
                    .setLight(getLightColor(partialTick));
        }
    }

    /**
     * Registered against a simple particle type and given the sprite set that each new footprint
     * picks its texture from.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double dx, double dy, double dz) {
            // The vertical speed dy is dropped, since only the horizontal direction sets the
            // rotation.
            return new FootprintParticle(level, x, y, z, dx, dz, sprites);
        }
    }
}
