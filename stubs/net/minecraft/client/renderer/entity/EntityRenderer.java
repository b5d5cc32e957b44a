// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // Unlike Minecraft, entities marked noCulling and leashed entities are not let through;
        // only the box grown by 0.5 is tested against the frustum.
        return entity.shouldRender(camX, camY, camZ) && frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public Vec3 getRenderOffset(T entity, float partialTick) { return Vec3.ZERO; }

    /** The base draws nothing of its own (no name tags in this stand-in). */
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** Records the entity's box as six quads; the vanilla mob models are not rebuilt. */
    static void renderBox(Entity entity, VertexConsumer out, PoseStack pose, int light) {
        var box = entity.getBoundingBox();
        float w = (float) (box.maxX - box.minX) / 2, h = (float) (box.maxY - box.minY);
        float[][] faces = {
                {-w, 0, -w, w, 0, -w, w, 0, w, -w, 0, w}, {-w, h, -w, -w, h, w, w, h, w, w, h, -w},
                {-w, 0, -w, -w, h, -w, w, h, -w, w, 0, -w}, {-w, 0, w, w, 0, w, w, h, w, -w, h, w},
                {-w, 0, -w, -w, 0, w, -w, h, w, -w, h, -w}, {w, 0, -w, w, h, -w, w, h, w, w, 0, w}};
        for (float[] f : faces) {
            for (int i = 0; i < 12; i += 3) {
                // Every face gets normal (0, 1, 0) and spans the whole texture, where a real model
                // has its own UVs and normals per face.
                out.addVertex(pose.last(), f[i], f[i + 1], f[i + 2]).setColor(-1).setUv(i / 6, i % 6 == 0 ? 0 : 1)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 1, 0);
            }
        }
    }
}
