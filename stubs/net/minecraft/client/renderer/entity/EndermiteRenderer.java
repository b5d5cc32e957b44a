// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

public class EndermiteRenderer extends EntityRenderer<Endermite> {
    public EndermiteRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.3F;
    }

    @Override public ResourceLocation getTextureLocation(Endermite entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/endermite.png");
    }

    @Override public void render(Endermite entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Draws the bounding box as six textured quads instead of the endermite model that
        // Minecraft renders.
        renderBox(entity, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), pose, light);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
