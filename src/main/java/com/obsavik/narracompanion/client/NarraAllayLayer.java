/*
 * Draws an extra GeckoLib model on the Narra renderer, but only for an entity whose custom skin
 * has a user texture and which is not a boss and in boss phase 0; allay mode 2 suppresses it. Each
 * frame, the pose of named bones is copied from the main baked model onto the layer's own model,
 * so the extra mesh follows the main animation. The layer's model is then re-rendered with its
 * fixed texture.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.NarraEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class NarraAllayLayer extends GeoRenderLayer<NarraEntity> {
    /**
     * Returns the same model, texture and animation resources for every entity.
     */
    private final GeoModel<NarraEntity> model = new GeoModel<>() {
        @Override
        public ResourceLocation getModelResource(NarraEntity narra) {
            return ResourceLocation.parse("narracompanion:geo/narra_embedded_allay.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(NarraEntity narra) {
            return ResourceLocation.parse("narracompanion:textures/entity/narra.png");
        }

        @Override
        public ResourceLocation getAnimationResource(NarraEntity narra) {
            return ResourceLocation.parse("narracompanion:animations/narra.animation.json");
        }
    };

    public NarraAllayLayer(GeoRenderer<NarraEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, NarraEntity narra, BakedGeoModel bakedModel, RenderType renderType,
        MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (narra.getAllayMode() == 2) return;
        if (NarraUserSkins.texture(narra.getCustomSkin()) != null
            && !narra.isBoss() && narra.getBossPhase() == 0) {
            // The layer's baked bones are reused between frames, so their pose is overwritten each
            // frame before drawing.
            BakedGeoModel mesh = model.getBakedModel(model.getModelResource(narra));
            for (String name : new String[] {"root2", "head2", "left_eye2", "right_eye2", "body2", "rightItem2",
                "right_arm", "left_arm", "left_wing", "right_wing"}) {
                GeoBone source = bakedModel.getBone(name).orElse(null);
                GeoBone target = mesh.getBone(name).orElse(null);
                // A bone missing from either model is skipped, so only shared names are synced.
                if (source == null || target == null) continue;
                target.setRotX(source.getRotX()); target.setRotY(source.getRotY()); target.setRotZ(source.getRotZ());
                target.setPosX(source.getPosX()); target.setPosY(source.getPosY()); target.setPosZ(source.getPosZ());
                target.setScaleX(source.getScaleX()); target.setScaleY(source.getScaleY()); target.setScaleZ(source.getScaleZ());
                // root2 is always shown even when the main model hides it; the other bones take
                // the main model's visibility.
                target.setHidden(name.equals("root2") ? false : source.isHidden());
            }
            RenderType rt = RenderType.entityCutoutNoCull(this.model.getTextureResource(narra));
            // The 0xFFFFFFFF colour is opaque white, leaving the texture untinted.
            getRenderer().reRender(mesh, poseStack, bufferSource, narra, rt,
                bufferSource.getBuffer(rt), partialTick, packedLight, packedOverlay, 0xFFFFFFFF);
        }
    }
}
