/*
 * Client-side breath particle: each instance is one translucent, pale blue textured square. Every
 * tick it moves by its velocity and keeps 90% of that velocity, and after 24 moves it removes
 * itself. Rendering fades and grows it over that same lifetime and turns the square toward the
 * camera around the vertical axis only. The nested provider builds one particle per spawn request
 * from the shared sprite set.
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

/** A small pale puff of breath in the cold that drifts with its given velocity and fades out. */
public final class FrostBreathParticle extends TextureSheetParticle {

    private FrostBreathParticle(ClientLevel level, double x, double y, double z,
                                double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.lifetime = 24;
        this.hasPhysics = false;
        this.setColor(0.88f, 0.93f, 1.0f);
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment compares the old age, so ages 0 to 23 move the puff and the tick that
        // sees age 24 removes it: 24 moves in all.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Breath drifts on and slows down as it thins out.
        this.x += xd;
        this.y += yd;
        this.z += zd;
        // Velocity keeps 90% per tick, so after 10 ticks about 0.35 of it is left (0.9^10 ≈
        // 0.349).
        this.xd *= 0.9;
        this.yd *= 0.9;
        this.zd *= 0.9;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 eye = camera.getPosition();
        // Fades linearly from 0.35 to 0 and grows a little as it spreads.
        float alpha = 0.35f * (1f - (age + partialTick) / lifetime);
        // Example at age 12 with partialTick 0: alpha = 0.35 × 0.5 = 0.175 and half-size = 0.05 +
        // 0.025 = 0.075. At the end alpha reaches 0 and the half-size reaches 0.1.
        float size = 0.05f + 0.05f * (age + partialTick) / lifetime;
        // Vertices are written relative to the camera position, not in world coordinates.
        double px = x - eye.x, py = y - eye.y, pz = z - eye.z;
        // An upright square turned toward the camera around the y axis.
        double flat = Math.max(1.0E-4, Math.sqrt(px * px + pz * pz));
        // (-pz, px) is the horizontal direction at right angles to the camera-to-puff line, scaled
        // to the half-size. The 1.0E-4 floor above keeps the division finite when the camera is
        // straight above or below the puff.
        double sideX = -pz / flat * size, sideZ = px / flat * size;
        // For each corner, the first number scales the sideways vector and the second scales the
        // vertical half-size. The four corners walk round the square in order.
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            // Corners 0 and 1 (left) take U0 and corners 2 and 3 take U1. Corners 0 and 3 (bottom)
            // take V0 and the two top corners take V1, so the sprite maps once onto the square.
            buffer.addVertex((float) (px + sideX * corners[i][0]), (float) (py + size * corners[i][1]),
                            (float) (pz + sideZ * corners[i][0]))
                    .setUv(i < 2 ? sprite.getU0() : sprite.getU1(),
                            i == 0 || i == 3 ? sprite.getV0() : sprite.getV1())
                    .setColor(rCol, gCol, bCol, alpha)
                    .setLight(getLightColor(partialTick));
        }
    }

    /**
     * One sprite set is shared by every particle this provider creates, and the requested velocity
     * is passed straight to the new particle.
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
            return new FrostBreathParticle(level, x, y, z, dx, dy, dz, sprites);
        }
    }
}
