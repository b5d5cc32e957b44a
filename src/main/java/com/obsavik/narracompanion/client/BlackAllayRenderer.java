/*
 * Renders the black allay entity through GeckoLib, using an inline model that supplies its
 * geometry, animation and texture from the narracompanion namespace, and casts a small shadow.
 */
package com.obsavik.narracompanion.client;

import com.obsavik.narracompanion.entity.BlackAllayEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BlackAllayRenderer extends GeoEntityRenderer<BlackAllayEntity> {
    public BlackAllayRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<BlackAllayEntity>() {
            @Override public ResourceLocation getModelResource(BlackAllayEntity e) {
                return ResourceLocation.fromNamespaceAndPath("narracompanion", "geo/black_allay.geo.json"); }
            @Override public ResourceLocation getTextureResource(BlackAllayEntity e) {
                // The texture is the companion's own narra.png rather than a file specific to the
                // black allay.
                return ResourceLocation.fromNamespaceAndPath("narracompanion", "textures/entity/narra.png"); }
            @Override public ResourceLocation getAnimationResource(BlackAllayEntity e) {
                return ResourceLocation.fromNamespaceAndPath("narracompanion", "animations/black_allay.animation.json"); }
        });
        // A shadow radius of 0.2 blocks, assigned after super so it replaces the renderer's
        // default.
        this.shadowRadius = 0.2F;
    }
}
