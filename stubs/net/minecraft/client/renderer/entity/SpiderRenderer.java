// Stand-in for the host (Minecraft), not the real class: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Spider;

public class SpiderRenderer<T extends Spider> extends EntityRenderer<T> {
    public SpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.8F;
    }

    @Override public ResourceLocation getTextureLocation(T entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/spider/spider.png");
    }

    @Override public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Draws the bounding box instead of the spider model and the glowing eyes layer that
        // Minecraft adds.
        renderBox(entity, buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), pose, light);
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }
}
