// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Client particles made by the providers of RegisterParticleProvidersEvent; ticked and drawn into recording buffers. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** The sprite set comes from the particle's definition, assets/<namespace>/particles/<id>.json, which must ship. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        // No texture is read: each sprite is named after its texture and covers the whole of it.
        for (JsonElement texture : Minecraft.getInstance().getResourceManager().readJson(file).getAsJsonArray("textures")) {
            sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString()), 0, 1, 0, 1));
        }
        providers.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        // Providers are registered for simple types, which are their own options.
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options);
        return provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, dx, dy, dz);
    }

    /**
     * A particle is added at once with no cap; the game queues new particles until its next tick
     * and keeps at most 16384 per render type.
     */
    public void add(Particle particle) { particles.add(particle); }

    public List<Particle> particles() { return particles; }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    /** Each render type gets its own recording buffer for the frame. */
    public Map<ParticleRenderType, BufferBuilder> render(Camera camera, float partialTick) {
        Map<ParticleRenderType, BufferBuilder> out = new LinkedHashMap<>();
        for (Particle p : particles) {
            p.render(out.computeIfAbsent(p.getRenderType(), t -> new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE)), camera, partialTick);
        }
        return out;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
