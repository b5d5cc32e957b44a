/*
 * Renders the companion's fishing hook as a camera-facing sprite and draws a sagging line from the
 * hook to the rod tip. Tips are recorded per companion in a weakly keyed static map through
 * recordTip(). When none has been recorded, the render pass estimates a tip from the companion's
 * position and look direction. The line is drawn in the hook's local space as a 17-vertex strip.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.obsavik.narracompanion.entity.NarraFishingHook;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Рисует ванильный спрайт крюка и леску до кончика удилища Нарры. */
public final class NarraFishingRenderer extends EntityRenderer<NarraFishingHook> {
    /**
     * The keys are weak, so a companion's entry can go away once nothing else references that
     * companion.
     */
    private static final Map<NarraEntity, Vec3> TIPS = new WeakHashMap<>();

    public static void recordTip(NarraEntity narra, Vec3 tip) {
        TIPS.put(narra, tip);
    }

    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace(
            "textures/entity/fishing_hook.png");

    public NarraFishingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(NarraFishingHook entity) {
        return TEXTURE;
    }

    @Override
    public void render(NarraFishingHook hook, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        // The outer push covers the line and the inner push only the scaled, rotated sprite, so
        // the line is drawn unscaled.
        pose.pushPose();
        pose.pushPose();
        pose.scale(0.5F, 0.5F, 0.5F);
        // Квад крюка всегда повёрнут к камере.
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        VertexConsumer vertices = buffer.getBuffer(RenderType.entityCutout(TEXTURE));
        // Corners run from 0 to 1 and are shifted by -0.5 to centre the quad; v is flipped against
        // y so the texture stands upright.
        vertex(vertices, pose.last(), packedLight, 0F, 0, 0, 1);
        vertex(vertices, pose.last(), packedLight, 1F, 0, 1, 1);
        vertex(vertices, pose.last(), packedLight, 1F, 1, 1, 0);
        vertex(vertices, pose.last(), packedLight, 0F, 1, 0, 0);
        pose.popPose();

        NarraEntity narra = hook.companion();
        if (narra != null) {
            // With no recorded tip, the fallback is 0.7 blocks along the look direction and 1.3 up
            // from the companion's interpolated position.
            Vec3 tip = TIPS.getOrDefault(narra,
                    narra.getPosition(partialTick).add(narra.getLookAngle().scale(0.7D))
                            .add(0D, 1.3D, 0D));
            // The pose origin is the hook, so the line runs from (0, 0, 0) to this offset.
            Vec3 local = tip.subtract(hook.getPosition(partialTick));
            VertexConsumer line = buffer.getBuffer(RenderType.lineStrip());
            // Sixteen segments, so t goes 0, 1/16, …, 1, ending exactly at the hook and at the
            // tip.
            for (int segment = 0; segment <= 16; segment++) {
                float t = segment / 16F;
                // Небольшое провисание лески посередине.
                float slack = 0.6F * t * (1F - t);
                line.addVertex(pose.last(), (float) local.x * t,
                        (float) local.y * t - slack, (float) local.z * t).setColor(0xFF242424)
                        .setNormal(pose.last(), 0F, 1F, 0F);
            }
        }
        pose.popPose();
        super.render(hook, yaw, partialTick, pose, buffer, packedLight);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, int light,
                               float x, int y, int u, int v) {
        buffer.addVertex(pose, x - 0.5F, y - 0.5F, 0F).setColor(-1).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0F, 1F, 0F);
    }
}
